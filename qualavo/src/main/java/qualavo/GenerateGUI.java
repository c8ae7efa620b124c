/*
 * Builds a modal settings dialog whose sections are stacked in one scrollable column. Each section
 * is built with a key in a shared properties object. A caller invokes showGenerateDialog, which
 * blocks while the dialog is visible because it is modal. It returns 1 for OK, 2 for Cancel, or 0
 * if the window was closed any other way. actionPerformed is the one listener for every button:
 * besides OK and Cancel, it opens the property sub-dialogs or the two command files. Only OK saves
 * the dialog's stored window settings.
 */
package qualavo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Modal settings dialog shown before generation. Its controls are built against keys in
 * QualaVoMain.properties, and the caller learns only which button closed it.
 */
public class GenerateGUI extends JDialog implements ActionListener {

	/**
	 * Result of the latest showGenerateDialog call: reset to 0 before showing, then set to 1 by OK
	 * or 2 by Cancel.
	 */
	private int buttonNum;
	/**
	 * Parent frame, passed on so the property dialogs opened from here are parented to the main
	 * frame rather than to this dialog.
	 */
	private JFrame owner;
	/**
	 * Window settings kept under the name genGUIloc; they are loaded in the constructor and
	 * written back only when OK is pressed.
	 */
	private WindowProperties locs;

	public GenerateGUI(JFrame owner) {
		// The true argument makes the dialog modal, which is what lets showGenerateDialog read
		// buttonNum right after setVisible returns.
		super(owner,"Generation Settings", true);
		this.owner = owner;
		try {
			// If the system look and feel can't be set, the exception is ignored and the current
			// look and feel stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ignore) {
			// do nothing
		}

		ImageIcon ozipic = new ImageIcon(getClass().getResource("qualavo.gif"));

		locs = new WindowProperties("genGUIloc",this);
		// Stored settings, when they were loaded, are applied to this dialog; otherwise it falls
		// back to 520x650 centred on the screen.
		if (locs.hasLoadedProperties()) {
			locs.setWindowProperties();
		} else {
			setSize(520,650);
			setLocationRelativeTo(null);
		}
		
		// Closing the window only hides it, so the same instance can be shown again, and buttonNum
		// then stays at the 0 set before showing.
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		// Vertical box holding the sections in the order added below, top to bottom.
		JPanel pan1 = new JPanel();
		pan1.setLayout(new BoxLayout(pan1,BoxLayout.Y_AXIS));
		pan1.add(initWaypointPanel());
		pan1.add(initMapFeaturePanel());
		pan1.add(initOziPathPanel());
		pan1.add(initWatermarkPanel());
		pan1.add(initExecutePanel());
		pan1.add(initButtonPanel());

		// The scroll pane keeps every section reachable when the dialog, such as at the 520x650
		// default, is smaller than the content.
		getContentPane().add(new JScrollPane(pan1));
	}

	/**
	 * The left column holds three options and a properties button; the right side holds the
	 * waypoint file chooser limited to wpt files.
	 */
	public JPanel initWaypointPanel() {
		//Options for waypoint file selection
		JPanel panel1 = new JPanel();
		// Every section gets LEFT_ALIGNMENT so the vertical column keeps them flush left, since
		// BoxLayout places children with mixed X alignments unevenly.
		panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel1.setLayout(new BoxLayout(panel1,BoxLayout.X_AXIS));
		panel1.setBorder(BorderFactory.createTitledBorder("Waypoint Generation"));
		
		JPanel leftPanel = new JPanel();
		// TOP_ALIGNMENT on both children of the horizontal box lines them up along the top edge
		// instead of centring them.
		leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		leftPanel.setLayout(new BoxLayout(leftPanel,BoxLayout.Y_AXIS));
		leftPanel.add(new PropertiesCheckBox("Enable",QualaVoMain.properties,"generate_waypoint"));
		leftPanel.add(new PropertiesCheckBox("Append to existing",QualaVoMain.properties,"append_waypoint"));
		leftPanel.add(new PropertiesCheckBox("Load to VelreLia",QualaVoMain.properties,"loadwptozi"));


		ImageIcon propic = new ImageIcon(getClass().getResource("prop.gif"));
		ActiveButton butt1 = new ActiveButton(propic);
		// actionPerformed matches this command string to open the waypoint properties dialog.
		butt1.setActionCommand("wptprop");
		butt1.addActionListener(this);
		butt1.setText("WayPoint file properties");

		leftPanel.add(butt1);
		panel1.add(leftPanel);
		
		FileTextBox wayfiletext = new FileTextBox(QualaVoMain.properties,"waypoint_file");
		wayfiletext.setAlignmentY(Component.TOP_ALIGNMENT);
		wayfiletext.getButton().setToolTipText("Select Waypoint File");
		wayfiletext.getChooser().setFileFilter(new ExtFileFilter("wpt","VelreLia Waypoint Files"));
		wayfiletext.setBorder(BorderFactory.createTitledBorder("Waypoint File"));
		
		panel1.add(wayfiletext);
		return panel1;
	}

	/**
	 * Same layout as the waypoint section, but the right side stacks two map file choosers, one
	 * for the input map and one for the output map, each with its own key.
	 */
	public JPanel initMapFeaturePanel() {
		//Options for MapFeature file selection
		JPanel panel1 = new JPanel();
		panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel1.setLayout(new BoxLayout(panel1,BoxLayout.X_AXIS));
		panel1.setBorder(BorderFactory.createTitledBorder("Map Feature Generation"));

		JPanel leftPanel = new JPanel();
		leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		leftPanel.setLayout(new BoxLayout(leftPanel,BoxLayout.Y_AXIS));
		leftPanel.add(new PropertiesCheckBox("Enable",QualaVoMain.properties,"generate_mapfeature"));
		leftPanel.add(new PropertiesCheckBox("Append to existing",QualaVoMain.properties,"append_mapfeature"));
		leftPanel.add(new PropertiesCheckBox("Load to VelreLia",QualaVoMain.properties,"loadmfozi"));

		ImageIcon propic = new ImageIcon(getClass().getResource("prop.gif"));
		ActiveButton butt1 = new ActiveButton(propic);
		butt1.setActionCommand("mfprop");
		butt1.addActionListener(this);
		butt1.setText("MapFeature file properties");

		leftPanel.add(butt1);
		panel1.add(leftPanel);

		JPanel rightPanel = new JPanel();
		rightPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		rightPanel.setLayout(new BoxLayout(rightPanel,BoxLayout.Y_AXIS));

		FileTextBox mapfiletext = new FileTextBox(QualaVoMain.properties,"input_map_file");
		mapfiletext.getButton().setToolTipText("Select Input Map File");
		mapfiletext.getChooser().setFileFilter(new ExtFileFilter("map","VelreLia Map Files"));
		mapfiletext.setBorder(BorderFactory.createTitledBorder("Input Map File"));
		rightPanel.add(mapfiletext);

		FileTextBox outmapfiletext = new FileTextBox(QualaVoMain.properties,"output_map_file");
		outmapfiletext.getButton().setToolTipText("Select Output Map File");
		outmapfiletext.getChooser().setFileFilter(new ExtFileFilter("map","VelreLia Map Files"));
		outmapfiletext.setBorder(BorderFactory.createTitledBorder("Output Map File"));
		rightPanel.add(outmapfiletext);
		
		panel1.add(rightPanel);
		
		return panel1;
	}

	/**
	 * Two options on the left and, on the right, a chooser limited to exe files whose path is kept
	 * under the ozipath key.
	 */
	public JPanel initOziPathPanel() {
		//Options for Path to VelreLia
		JPanel panel1 = new JPanel();
		panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel1.setLayout(new BoxLayout(panel1,BoxLayout.X_AXIS));
		panel1.setBorder(BorderFactory.createTitledBorder("VelreLia Interface"));
		
		JPanel leftPanel = new JPanel();
		leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		leftPanel.setLayout(new BoxLayout(leftPanel,BoxLayout.Y_AXIS));
		
		leftPanel.add(new PropertiesCheckBox("Open VelreLia if not open",QualaVoMain.properties,"openozi"));			
		leftPanel.add(new PropertiesCheckBox("Load track files to VelreLia",QualaVoMain.properties,"loadtracks"));	
		
		panel1.add(leftPanel);

		FileTextBox mapfiletext = new FileTextBox(QualaVoMain.properties,"ozipath");
		mapfiletext.setAlignmentY(Component.TOP_ALIGNMENT);
		mapfiletext.getButton().setToolTipText("Path to VelreLia");
		mapfiletext.getChooser().setFileFilter(new ExtFileFilter("exe","Executable files"));
		mapfiletext.setBorder(BorderFactory.createTitledBorder("Path to VelreLia"));
		panel1.add(mapfiletext);
		
		return panel1;
	}

	/**
	 * The left column holds three options and the watermark properties button; the right column
	 * holds the output directory and file name.
	 */
	public JPanel initWatermarkPanel() {
		//Options for the copied image
		JPanel panel1 = new JPanel();
		panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel1.setLayout(new BoxLayout(panel1,BoxLayout.X_AXIS));
		panel1.setBorder(BorderFactory.createTitledBorder("Copied Image"));

		JPanel panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));
		PropertiesCheckBox wmcheckbox = new PropertiesCheckBox("Create Copied Image",QualaVoMain.properties,"watermark");	
		panel2.add(wmcheckbox);
		// Unlike every other check box here, this one is built with
		// QualaVoMain.watermarkProperties instead of the main properties object.
		PropertiesCheckBox ethcheckbox = new PropertiesCheckBox("Embed Thumbnail ",QualaVoMain.watermarkProperties,"embedThumbnail");	
		panel2.add(ethcheckbox);
		PropertiesCheckBox risizecheckbox = new PropertiesCheckBox("Resize Image ",QualaVoMain.properties,"resizeImage");	
		panel2.add(risizecheckbox);

		ImageIcon propic = new ImageIcon(getClass().getResource("prop.gif"));
		ActiveButton butt1 = new ActiveButton(propic);
		butt1.setActionCommand("wmprop");
		butt1.addActionListener(this);
		butt1.setText("Watermark properties");

		panel2.add(butt1);

		panel2.setAlignmentY(Component.TOP_ALIGNMENT);
		panel1.add(panel2);

		JPanel leftPanel = new JPanel();
		leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		leftPanel.setLayout(new BoxLayout(leftPanel,BoxLayout.Y_AXIS));

		DirTextBox mapfiletext = new DirTextBox(QualaVoMain.properties,"watermarkpath");
		mapfiletext.setAlignmentX(Component.LEFT_ALIGNMENT);
		mapfiletext.getButton().setToolTipText("Copied Image Directory");
		mapfiletext.setBorder(BorderFactory.createTitledBorder("Copied Image Ouput Directory"));
		leftPanel.add(mapfiletext);

		PropertiesTextBox fileText = new PropertiesTextBox(QualaVoMain.properties,"watermarkfile","FileName");
		fileText.setBorder(BorderFactory.createTitledBorder("Copied Image File Name"));
		fileText.setLayout(new BoxLayout(fileText,BoxLayout.X_AXIS));
		// Caps the text field at 200x25 so the horizontal box doesn't stretch it across the whole
		// width of the section.
		fileText.getTextField().setMaximumSize(new Dimension(200, 25));
		fileText.setAlignmentX(Component.LEFT_ALIGNMENT);

		leftPanel.add(fileText);

		panel1.add(leftPanel);
		
		return panel1;
	}
	
	/**
	 * The pre-generation row is built second but added first, so it appears above the
	 * post-generation row.
	 */
	public JPanel initExecutePanel() {
		//Options for external command files run before and after generation
		JPanel panel1 = new JPanel();
		panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel1.setLayout(new BoxLayout(panel1,BoxLayout.Y_AXIS));
		panel1.setBorder(BorderFactory.createTitledBorder("External Execution"));
		
		JPanel textpanel = new JPanel();
		textpanel.setLayout(new BoxLayout(textpanel,BoxLayout.X_AXIS));
		PropertiesCheckBox execpostcheck = new PropertiesCheckBox("Use",QualaVoMain.properties,"run_exec");	
		textpanel.add(execpostcheck);
		// One icon instance is shared by both open-file buttons.
		ImageIcon textic = new ImageIcon(getClass().getResource("text.png"));
		ActiveButton textb = new ActiveButton(textic);
		// The text and text_pre commands each open the command file named by their own property
		// key.
		textb.setActionCommand("text");
		textb.addActionListener(this);
		textb.setToolTipText("Open Command File");
		textpanel.add(textb);
		FileTextBox exectext = new FileTextBox(QualaVoMain.properties,"batch_exec_path");
		exectext.getButton().setToolTipText("Text file containing commands to execute");
		textpanel.add(exectext);
		textpanel.setBorder(BorderFactory.createTitledBorder("Post-Generation Command File"));
		
		JPanel textpanel2 = new JPanel();
		textpanel2.setLayout(new BoxLayout(textpanel2,BoxLayout.X_AXIS));
		PropertiesCheckBox execcheck = new PropertiesCheckBox("Use",QualaVoMain.properties,"run_exec_pre");	
		textpanel2.add(execcheck);
		ActiveButton textb2 = new ActiveButton(textic);
		textb2.setActionCommand("text_pre");
		textb2.addActionListener(this);
		textb2.setToolTipText("Open Command File");
		textpanel2.add(textb2);
		FileTextBox exectext2 = new FileTextBox(QualaVoMain.properties,"batch_exec_path_pre");
		exectext2.getButton().setToolTipText("Text file containing commands to execute");
		textpanel2.add(exectext2);
		
		textpanel2.setBorder(BorderFactory.createTitledBorder("Pre-Generation Command File"));
		panel1.add(textpanel2);
		panel1.add(textpanel);
		return panel1;
	}

	/**
	 * OK and Cancel set the result and hide the dialog; the two check boxes are built with keys in
	 * the main properties.
	 */
	public JPanel initButtonPanel() {
		JPanel panel = new JPanel();
		
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JButton ok = new JButton("OK");
		ok.setActionCommand("OK");
		ok.addActionListener(this);
		panel.add(ok);

		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		panel.add(cancel);

		PropertiesCheckBox showbox = new PropertiesCheckBox("Show this panel on Generation",QualaVoMain.properties,"showgeneratepanel");	
		panel.add(showbox);

		PropertiesCheckBox browserbox = new PropertiesCheckBox("Load waypoint browser",QualaVoMain.properties,"loadbrowser");	
		panel.add(browserbox);

		return panel;
	}

	/**
	 * Dispatches on the action command given to each button; each command string matches at most
	 * one of the independent branches.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand() == "OK") {
			// Window settings are saved before hiding, and only on OK, so Cancel or a window close
			// leaves the stored settings as they were.
			locs.storeProperties();
			buttonNum =1;
			setVisible(false);
		}
		if (evt.getActionCommand() == "cancel")	{
			buttonNum = 2;
			setVisible(false);
		}
		if (evt.getActionCommand() == "wptprop") {
			QualaVoMain.showWaypointProperties(owner,true);
				
		}
		if (evt.getActionCommand() == "mfprop") {
			QualaVoMain.showMapFeatureProperties(owner,true);
				
		}
		if (evt.getActionCommand() == "wmprop") {
			QualaVoMain.showWatermarkProperties(owner,true);		
		}
		if (evt.getActionCommand() == "text") {
			// The path is read from the properties when the button is clicked, not when the panel
			// was built.
			BrowserControl.displayURL(QualaVoMain.properties.getProperty("batch_exec_path"));
		}
		if (evt.getActionCommand() == "text_pre") {
			BrowserControl.displayURL(QualaVoMain.properties.getProperty("batch_exec_path_pre"));
		}
	}

	/**
	 * Resets the result to 0, then blocks in setVisible until OK, Cancel or the window close hides
	 * the modal dialog, and returns what was set.
	 */
	public int showGenerateDialog() {
		buttonNum = 0;
		setVisible(true);
		return buttonNum;
	}
}
