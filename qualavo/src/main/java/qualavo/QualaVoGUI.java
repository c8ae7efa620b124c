/*
 * Builds a window with three file lists (track, JPEG image and other files) whose contents come
 * from the shared QualaVoTool, plus an output area that receives System.out and System.err.
 * Toolbars, menus and popups all send string action commands to one actionPerformed dispatcher.
 * Each list edit calls a tool method and then updateListData, so the list redraws from the tool's
 * collection. Generation runs on its own thread through run(), which disables the registered
 * buttons while tool.generate works and may then hand results to the external program through
 * OziAPI. Pause and cancel reach that thread through the tool's paused flag and thread
 * interruption, and folders, flags and paths are kept in QualaVoMain.properties.
 */
package qualavo;

import com.velrelia.OziAPI;
import com.velrelia.OziException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class QualaVoGUI extends JFrame implements ActionListener,
WindowListener, Runnable, KeyListener
{
	/**
	 * Assigned on each constructor call and also used as this frame's icon image.
	 */
	public static ImageIcon icon;
	/**
	 * Holds the image, track and other file collections that the three FileLists display and that
	 * every add, remove and clear action changes.
	 */
	private QualaVoTool tool;
	private JFileChooser imageChooser;
	private JFileChooser trackChooser;
	private JFileChooser otherChooser;
	private JTextArea textArea;
	private JPanel textPanel;
	private FileList imageFileList;
	private FileList trackFileList;
	private FileList otherFileList;
	private JPanel topPane;
	private GenerateGUI genGUI;
	private ImagePreviewFrame imageFrame;
	/**
	 * Replaced on every generate() call, so cancel only interrupts the most recently started
	 * generation thread.
	 */
	private Thread generateThread;
	private JButton generate;
	private JButton cancel;
	private JButton time;
	private JButton pw;
	private JButton pause;
	private TimeDeltaGUI tdGUI;
	private WindowProperties locs;
	private PhotoWaypointGUI waypointBrowser;
	private boolean cancelled;
	/**
	 * Buttons that run() disables during generation and enables again afterwards. Pause and cancel
	 * are left out on purpose, because they are toggled the opposite way.
	 */
	private ArrayList buttons;

	/**
	 * Order matters here: buttons must exist before initToolBar and the panel builders add to it,
	 * and initPopups and initDDsupport need the three FileLists that the panel builders create.
	 */
	public QualaVoGUI(QualaVoTool tool)
	{
		super("QualaVoTool");
		this.tool = tool;

		try
		{
			// A failure only prints a stack trace, and the default look and feel stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		icon = new ImageIcon(getClass().getResource("qualavo.gif"));
		this.setIconImage(icon.getImage());

		// Saved size and location are applied when a previous session stored them. Otherwise the
		// window opens at 640x480, centred on the screen by setLocationRelativeTo(null).
		locs = new WindowProperties("mainGUIloc",this);

		if (locs.hasLoadedProperties())
			locs.setWindowProperties();
		else
		{
			setSize(640,480);
			setLocationRelativeTo(null);
		}

		buttons = new ArrayList();
		initMenus();

		textArea = new JTextArea();
		textArea.setEditable(false);
		JScrollPane textAreaPane = new JScrollPane(textArea);
		textAreaPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		textPanel = new JPanel();
		textPanel.setBorder(new TitledBorder("Output"));
		textPanel.add(textAreaPane);
		textPanel.setLayout(new GridLayout(1,1));

		//Direct output stream and err stream to this text area
		TextAreaOutputStream taOutputStream = new TextAreaOutputStream(textArea);
		// From here on, every println and printStackTrace in the program, including the error
		// handlers in actionPerformed, appears in the Output area rather than on a console.
		System.setOut(taOutputStream);
		System.setErr(taOutputStream);

		topPane = new JPanel();
		// Columns run left to right: tracks, images, other files.
		topPane.setLayout(new GridLayout(1,3));
		topPane.add(initTrackFilePanel());
		topPane.add(initImageFilePanel());
		topPane.add(initOtherFilePanel());

		// The second argument turns on continuous layout, so the file panels and the output resize
		// live while the divider is dragged.
		JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT,true);
		jsp.add(topPane);
		jsp.add(textAreaPane);
		jsp.setAlignmentX(LEFT_ALIGNMENT);

		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content,BoxLayout.Y_AXIS));
		setContentPane(content);

		getContentPane().add(initToolBar());
		getContentPane().add(jsp);


		initPopups();
		initDDsupport();

		addWindowListener(this);

		// The result is discarded. Swing builds a button's disabled icon from its normal icon on
		// first request and keeps it, so the grayed icons already exist before run() disables
		// these buttons.
		for(Iterator i=buttons.iterator(); i.hasNext(); ) ((JButton)i.next()).getDisabledIcon();
	}

	/**
	 * Pause and cancel start disabled and are not added to buttons. Only the generate, pause and
	 * run() code changes their state.
	 */
	public JToolBar initToolBar()
	{
		JToolBar jtb = new JToolBar();
		jtb.setFloatable(false);

		ImageIcon go = new ImageIcon(getClass().getResource("go.gif"));
		ImageIcon cancelIcon = new ImageIcon(getClass().getResource("cancel.gif"));
		ImageIcon timeIcon = new ImageIcon(getClass().getResource("time.gif"));
		ImageIcon pwIcon = new ImageIcon(getClass().getResource("pw.gif"));
		ImageIcon pauseIcon = new ImageIcon(getClass().getResource("pause.gif"));

		this.generate = new JButton(go);
		generate.setActionCommand("generate");
		generate.setToolTipText("Generate Output");
		generate.addActionListener(this);
		buttons.add(generate);
		jtb.add(generate);

		// Pressing pause sets the tool's paused flag and enables generate again, so the next
		// generate click resumes instead of starting a new thread.
		this.pause = new JButton(pauseIcon);
		pause.setActionCommand("pause");
		pause.addActionListener(this);
		pause.setToolTipText("Pause Generation");
		jtb.add(pause);
		pause.setEnabled(false);

		this.cancel = new JButton(cancelIcon);
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		cancel.setToolTipText("Cancel Generation");
		jtb.add(cancel);
		cancel.setEnabled(false);

		jtb.addSeparator();

		this.time = new JButton(timeIcon);
		time.setActionCommand("tdm");
		time.setToolTipText("Time Delta Manager");
		time.addActionListener(this);
		jtb.add(time);
		buttons.add(time);

		this.pw = new JButton(pwIcon);
		pw.setActionCommand("waypointbrowser");
		pw.setToolTipText("Photo Waypoint Browser");
		pw.addActionListener(this);
		jtb.add(pw);
		buttons.add(pw);

		jtb.setAlignmentX(LEFT_ALIGNMENT);

		return jtb;
	}

	/**
	 * Builds the image panel with a toolbar (add, remove selected, remove all, preview) and a
	 * FileList over tool.getImageFiles(). It also prepares imageChooser, which allows several
	 * files and folders to be selected at once.
	 */
	public JPanel initImageFilePanel()
	{
		JPanel pan = new JPanel();
		pan.setBorder(new TitledBorder("JPEG Image Files"));
		pan.setLayout(new BorderLayout());

		JToolBar jtb = new JToolBar();
		jtb.setBorderPainted(true);
		jtb.setFloatable(false);
		jtb.setLayout(new BoxLayout(jtb,BoxLayout.X_AXIS));

		ImageIcon ii = new ImageIcon(getClass().getResource("folder.gif"));
		ImageIcon ii2 = new ImageIcon(getClass().getResource("del.gif"));
		ImageIcon ii4 = new ImageIcon(getClass().getResource("delall.gif"));
		ImageIcon ii3 = new ImageIcon(getClass().getResource("image.gif"));


		JButton fileButt = new JButton(ii);
		fileButt.setToolTipText("Add Image Files");
		fileButt.setActionCommand("addfile");
		fileButt.addActionListener(this);
		jtb.add(fileButt);

		JButton delButt = new JButton(ii2);
		delButt.setToolTipText("Remove Selected Image Files");
		delButt.setActionCommand("clearselfile");
		delButt.addActionListener(this);
		jtb.add(delButt);

		JButton delAllButt = new JButton(ii4);
		delAllButt.setToolTipText("Remove All Image Files");
		delAllButt.setActionCommand("clearfile");
		delAllButt.addActionListener(this);
		jtb.add(delAllButt);

		JButton previewButt = new JButton(ii3);
		previewButt.setToolTipText("Preview Selected Image");
		previewButt.setActionCommand("preview");
		previewButt.addActionListener(this);
		jtb.add(previewButt);

		buttons.add(fileButt);
		buttons.add(delButt);
		buttons.add(delAllButt);
		buttons.add(previewButt);


		// The FileList is given the tool's own image collection, and updateListData after each
		// change redraws it from that collection.
		imageFileList = new FileList(tool.getImageFiles(),this);
		imageFileList.addKeyListener(this);
		JScrollPane pane = new JScrollPane(imageFileList);

		pan.add(jtb,BorderLayout.NORTH);
		pan.add(pane,BorderLayout.CENTER);

		// The last folder saved under "imagedir" becomes the chooser's start folder when it still
		// exists as a directory; otherwise the chooser opens in its default folder.
		String currentDir = QualaVoMain.properties.getProperty("imagedir");

		if (currentDir != "null")
		{
			File cDirectory = new File(currentDir);

			if (cDirectory.exists() && cDirectory.isDirectory())
				this.imageChooser = new JFileChooser(cDirectory);
			else
				this.imageChooser = new JFileChooser();
		}
		else
			this.imageChooser = new JFileChooser();

		imageChooser.setMultiSelectionEnabled(true);
		imageChooser.setApproveButtonText("Add");
		imageChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		return pan;
	}

	/**
	 * Same layout as the image panel without a preview button, over tool.getOtherFiles(), with its
	 * start folder taken from the "otherdir" property.
	 */
	public JPanel initOtherFilePanel()
	{
		JPanel pan = new JPanel();
		pan.setBorder(new TitledBorder("Other Files"));
		pan.setLayout(new BorderLayout());

		JToolBar jtb = new JToolBar();
		jtb.setBorderPainted(true);
		jtb.setFloatable(false);
		jtb.setLayout(new BoxLayout(jtb,BoxLayout.X_AXIS));

		ImageIcon ii = new ImageIcon(getClass().getResource("folder.gif"));
		ImageIcon ii2 = new ImageIcon(getClass().getResource("del.gif"));
		ImageIcon ii4 = new ImageIcon(getClass().getResource("delall.gif"));

		JButton fileButt = new JButton(ii);
		fileButt.setToolTipText("Add Other Files");
		fileButt.setActionCommand("addfileother");
		fileButt.addActionListener(this);
		jtb.add(fileButt);

		JButton delButt = new JButton(ii2);
		delButt.setToolTipText("Remove Selected Files");
		delButt.setActionCommand("clearselfileother");
		delButt.addActionListener(this);
		jtb.add(delButt);

		JButton delAllButt = new JButton(ii4);
		delAllButt.setToolTipText("Remove All Files");
		delAllButt.setActionCommand("clearfileother");
		delAllButt.addActionListener(this);
		jtb.add(delAllButt);

		buttons.add(fileButt);
		buttons.add(delButt);
		buttons.add(delAllButt);

		otherFileList = new FileList(tool.getOtherFiles(),this);
		otherFileList.addKeyListener(this);
		JScrollPane pane = new JScrollPane(otherFileList);

		pan.add(jtb,BorderLayout.NORTH);
		pan.add(pane,BorderLayout.CENTER);

		String currentDir = QualaVoMain.properties.getProperty("otherdir");

		if (currentDir != "null")
		{
			File cDirectory = new File(currentDir);

			if (cDirectory.exists() && cDirectory.isDirectory())
				this.otherChooser = new JFileChooser(cDirectory);
			else
				this.otherChooser = new JFileChooser();
		}
		else
			this.otherChooser = new JFileChooser();

		otherChooser.setMultiSelectionEnabled(true);
		otherChooser.setApproveButtonText("Add");
		otherChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		return pan;
	}

	/**
	 * Same layout as the image panel, except the fourth button fetches the active track through
	 * OziAPI instead of previewing. The list is built over tool.getTrackFiles() and the start
	 * folder comes from "trackdir".
	 */
	public JPanel initTrackFilePanel()
	{
		JPanel pan = new JPanel();
		pan.setBorder(new TitledBorder("Track Files"));
		pan.setLayout(new BorderLayout());

		JToolBar jtb = new JToolBar();
		jtb.setBorderPainted(true);
		jtb.setFloatable(false);
		jtb.setLayout(new BoxLayout(jtb,BoxLayout.X_AXIS));

		ImageIcon ii = new ImageIcon(getClass().getResource("folder.gif"));
		ImageIcon ii2 = new ImageIcon(getClass().getResource("del.gif"));
		ImageIcon ii4 = new ImageIcon(getClass().getResource("delall.gif"));
		ImageIcon ii3 = new ImageIcon(getClass().getResource("track.gif"));

		JButton fileButt = new JButton(ii);
		fileButt.setToolTipText("Add Track Files");
		fileButt.setActionCommand("addtrackfile");
		fileButt.addActionListener(this);
		jtb.add(fileButt);

		JButton delButt = new JButton(ii2);
		delButt.setToolTipText("Remove Selected Track Files");
		delButt.setActionCommand("clearseltrackfile");
		delButt.addActionListener(this);
		jtb.add(delButt);

		JButton delAllButt = new JButton(ii4);
		delAllButt.setToolTipText("Remove All Track Files");
		delAllButt.setActionCommand("cleartrackfile");
		delAllButt.addActionListener(this);
		jtb.add(delAllButt);

		JButton getOziTrackButton = new JButton(ii3);
		getOziTrackButton.setToolTipText("Get active track file from VelreLia");
		getOziTrackButton.setActionCommand("getozitrack");
		getOziTrackButton.addActionListener(this);
		jtb.add(getOziTrackButton);

		buttons.add(fileButt);
		buttons.add(delButt);
		buttons.add(delAllButt);
		buttons.add(getOziTrackButton);


		trackFileList = new FileList(tool.getTrackFiles(),this);
		JScrollPane pane = new JScrollPane(trackFileList);

		pan.add(jtb,BorderLayout.NORTH);
		pan.add(pane,BorderLayout.CENTER);

		trackFileList.addKeyListener(this);

		String currentDir = QualaVoMain.properties.getProperty("trackdir");

		if (currentDir != "null")
		{
			File cDirectory = new File(currentDir);

			if (cDirectory.exists() && cDirectory.isDirectory())
				this.trackChooser = new JFileChooser(cDirectory);
			else
				this.trackChooser = new JFileChooser();
		}
		else
			this.trackChooser = new JFileChooser();

		trackChooser.setMultiSelectionEnabled(true);
		trackChooser.setApproveButtonText("Add");
		trackChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		return pan;
	}

	/**
	 * Every item sends its action command to actionPerformed. "tdm" and "waypointbrowser" are also
	 * used by toolbar buttons, so the menu item and the button behave identically.
	 */
	public void initMenus()
	{
		// The same RGB colour is set on the menu bar and on each top-level menu so they share one
		// background.
		Color bg = new Color(236,233,216);

		JMenuBar menu = new JMenuBar();
		menu.setBackground(bg);
		setJMenuBar(menu);

		JMenu file = new JMenu("File");
		file.setBackground(bg);
		file.setMnemonic(KeyEvent.VK_F);
		menu.add(file);

		JMenuItem item2 = new JMenuItem("Load Configuration",KeyEvent.VK_L);
		item2.addActionListener(this);
		item2.setActionCommand("loadconfig");
		file.add(item2);

		JMenuItem item3 = new JMenuItem("Save Configuration",KeyEvent.VK_S);
		item3.addActionListener(this);
		item3.setActionCommand("saveconfig");
		file.add(item3);
		
		JMenuItem item3b = new JMenuItem("Export Configuration",KeyEvent.VK_E);
		item3b.addActionListener(this);
		item3b.setActionCommand("exportconfig");
		file.add(item3b);

		file.addSeparator();

		JMenuItem item7 = new JMenuItem("Generation Settings",KeyEvent.VK_G);
		item7.addActionListener(this);
		item7.setActionCommand("genset");
		file.add(item7);
		
		JMenuItem item7b = new JMenuItem("Custom Strings",KeyEvent.VK_C);
		item7b.addActionListener(this);
		item7b.setActionCommand("custstring");
		file.add(item7b);

		file.addSeparator();

		JMenuItem item8 = new JMenuItem("Waypoint File Properties",KeyEvent.VK_W);
		item8.addActionListener(this);
		item8.setActionCommand("properties");
		file.add(item8);

		JMenuItem item9 = new JMenuItem("Map Feature File Properties",KeyEvent.VK_M);
		item9.addActionListener(this);
		item9.setActionCommand("mfprop");
		file.add(item9);

		JMenuItem item10 = new JMenuItem("Watermark Properties",KeyEvent.VK_A);
		item10.addActionListener(this);
		item10.setActionCommand("wmprop");
		file.add(item10);

		JMenuItem item10b = new JMenuItem("General Properties",KeyEvent.VK_G);
		item10b.addActionListener(this);
		item10b.setActionCommand("prop");
		file.add(item10b);

		JMenuItem item11 = new JMenuItem("Exit",KeyEvent.VK_X);
		item11.addActionListener(this);
		item11.setActionCommand("exit");
		file.add(item11);

		JMenu tools = new JMenu("Tools");
		tools.setMnemonic(KeyEvent.VK_T);
		tools.setBackground(bg);
		menu.add(tools);
		
		tools.addSeparator();

		JMenuItem tool1 = new JMenuItem("Time Delta Manager",KeyEvent.VK_D);
		tool1.addActionListener(this);
		tool1.setActionCommand("tdm");
		tools.add(tool1);
		
		JMenuItem tool2 = new JMenuItem("Photo Waypoint Browser",KeyEvent.VK_D);
		tool2.addActionListener(this);
		tool2.setActionCommand("waypointbrowser");
		tools.add(tool2);
		
		JMenu output = new JMenu("Output");
		output.setMnemonic(KeyEvent.VK_O);
		output.setBackground(bg);
		menu.add(output);

		output.addSeparator();

		JMenuItem clear = new JMenuItem("Clear",KeyEvent.VK_L);
		clear.addActionListener(this);
		clear.setActionCommand("clear");
		output.add(clear);

		JMenuItem copy = new JMenuItem("Copy Output To Clipboard",KeyEvent.VK_C);
		copy.addActionListener(this);
		copy.setActionCommand("copy");
		output.add(copy);

		JMenuItem save = new JMenuItem("Save Output To File",KeyEvent.VK_S);
		save.addActionListener(this);
		save.setActionCommand("save");
		output.add(save);

		JMenu help = new JMenu("Help");
		help.setBackground(bg);
		help.setMnemonic(KeyEvent.VK_H);
		menu.add(help);

		JMenuItem about = new JMenuItem("About",KeyEvent.VK_A);
		about.addActionListener(this);
		about.setActionCommand("about");
		help.add(about);

		JMenuItem inihelp = new JMenuItem("Index",KeyEvent.VK_I);
		inihelp.addActionListener(this);
		inihelp.setActionCommand("index");
		help.add(inihelp);

		JMenuItem website = new JMenuItem("Website",KeyEvent.VK_W);
		website.addActionListener(this);
		website.setActionCommand("web");
		help.add(website);

		JMenuItem register = new JMenuItem("Registration Code",KeyEvent.VK_R);
		register.addActionListener(this);
		register.setActionCommand("register");
		help.add(register);
	}

	/**
	 * Each list gets its own popup, whose items reuse the same action commands as the toolbar
	 * buttons, plus a paste command for that list. This must run after the FileLists are created.
	 */
	public void initPopups()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem addOtherFiles = new JMenuItem("Add Other Files",KeyEvent.VK_A);
		addOtherFiles.addActionListener(this);
		addOtherFiles.setActionCommand("addfileother");
		popup.add(addOtherFiles);

		JMenuItem clearSelOtherFiles = new JMenuItem("Clear Selected",KeyEvent.VK_C);
		clearSelOtherFiles.addActionListener(this);
		clearSelOtherFiles.setActionCommand("clearselfileother");
		popup.add(clearSelOtherFiles);

		JMenuItem clearAllOtherFiles = new JMenuItem("Clear All",KeyEvent.VK_A);
		clearAllOtherFiles.addActionListener(this);
		clearAllOtherFiles.setActionCommand("clearfileother");
		popup.add(clearAllOtherFiles);

		popup.add(new JSeparator());

		JMenuItem pasteOther = new JMenuItem("Paste Other Files",KeyEvent.VK_V);
		pasteOther.addActionListener(this);
		pasteOther.setActionCommand("otherPaste");
		popup.add(pasteOther);

		otherFileList.addMouseListener(new PopupListener(popup));

		JPopupMenu popup2 = new JPopupMenu();

		JMenuItem addImageFiles = new JMenuItem("Add Image Files",KeyEvent.VK_A);
		addImageFiles.addActionListener(this);
		addImageFiles.setActionCommand("addfile");
		popup2.add(addImageFiles);

		JMenuItem clearSelImageFiles = new JMenuItem("Clear Selected",KeyEvent.VK_C);
		clearSelImageFiles.addActionListener(this);
		clearSelImageFiles.setActionCommand("clearselfile");
		popup2.add(clearSelImageFiles);

		JMenuItem clearAllImageFiles = new JMenuItem("Clear All",KeyEvent.VK_A);
		clearAllImageFiles.addActionListener(this);
		clearAllImageFiles.setActionCommand("clearfile");
		popup2.add(clearAllImageFiles);

		JMenuItem previewImageFiles = new JMenuItem("Preview",KeyEvent.VK_P);
		previewImageFiles.addActionListener(this);
		previewImageFiles.setActionCommand("preview");
		popup2.add(previewImageFiles);

		popup2.add(new JSeparator());

		JMenuItem pasteImage = new JMenuItem("Paste Image Files",KeyEvent.VK_V);
		pasteImage.addActionListener(this);
		pasteImage.setActionCommand("imagePaste");
		popup2.add(pasteImage);

		imageFileList.addMouseListener(new PopupListener(popup2));

		JPopupMenu popup3 = new JPopupMenu();

		JMenuItem addTrackFiles = new JMenuItem("Add Track Files",KeyEvent.VK_A);
		addTrackFiles.addActionListener(this);
		addTrackFiles.setActionCommand("addtrackfile");
		popup3.add(addTrackFiles);

		JMenuItem clearSelTrackFiles = new JMenuItem("Clear Selected",KeyEvent.VK_C);
		clearSelTrackFiles.addActionListener(this);
		clearSelTrackFiles.setActionCommand("clearseltrackfile");
		popup3.add(clearSelTrackFiles);

		JMenuItem clearAllTrackFiles = new JMenuItem("Clear All",KeyEvent.VK_A);
		clearAllTrackFiles.addActionListener(this);
		clearAllTrackFiles.setActionCommand("cleartrackfile");
		popup3.add(clearAllTrackFiles);

		JMenuItem getTrack = new JMenuItem("Get VelreLia Track",KeyEvent.VK_A);
		getTrack.addActionListener(this);
		getTrack.setActionCommand("getozitrack");
		popup3.add(getTrack);

		popup3.add(new JSeparator());

		JMenuItem pasteTracks = new JMenuItem("Paste Track Files",KeyEvent.VK_V);
		pasteTracks.addActionListener(this);
		pasteTracks.setActionCommand("trackPaste");
		popup3.add(pasteTracks);

		trackFileList.addMouseListener(new PopupListener(popup3));
	}

	/**
	 * Constructing a DropTarget attaches it to the given list, so the local variables need not be
	 * kept. Each handler receives the list, the tool and a string equal to the name of the tool's
	 * add method for that list.
	 */
	public void initDDsupport()
	{
		FileTransferHandler imageHandler = new FileTransferHandler(imageFileList,tool,"addImageFile");
		DropTarget dtImage = new DropTarget(imageFileList,imageHandler);
		imageFileList.setToolTipText("Drag and Drop JPEG image files");

		FileTransferHandler otherFileHandler = new FileTransferHandler(otherFileList,tool,"addOtherFile");
		DropTarget dtOther = new DropTarget(otherFileList,otherFileHandler);
		otherFileList.setToolTipText("Drag and Drop other files");

		FileTransferHandler trackHandler = new FileTransferHandler(trackFileList,tool,"addTrackFile");
		DropTarget dtTrack = new DropTarget(trackFileList,trackHandler);
		trackFileList.setToolTipText("Drag and Drop VelreLia track files");
	}

	/**
	 * Every if below is tested in turn against the command, and more than one branch may react to
	 * the same command.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand() == "exit")
		{
			// Window size and position are saved before the properties are stored and the program
			// exits with status 0.
			locs.storeProperties();
			QualaVoMain.storePropertiesAndExit(0);
		}

		if (evt.getActionCommand() == "getozitrack")
		{
			// Each fetch writes to this one fixed path under the working directory, so a later
			// fetch overwrites the earlier file. mkdirs creates the temp folder when it is absent.
			File ozitempfile = new File(System.getProperty("user.dir") + "/temp/ozitemptrack.plt");
			ozitempfile.getParentFile().mkdirs();

			try
			{
				// Without a running VelreLia the user only gets a message and the list is left
				// unchanged.
				if (OziAPI.findOzi())
				{
					// Track number 1 is taken from VelreLia.
					OziAPI.saveTrackFile(1,ozitempfile.getPath());
					tool.addTrackFile(ozitempfile);
					trackFileList.updateListData();
				}
				else
					JOptionPane.showMessageDialog(this,"VelreLia must be running for this to work");
			}
			catch (OziException e)
			{
				// Any OziAPI failure is printed to the Output area and the track list is left as
				// it was.
				e.printStackTrace();
			}
		}

		if (evt.getActionCommand() == "tdm")
		{
			// The dialog is created the first time it is needed and reused afterwards. setTdGUI
			// can replace it, or clear it so that a new one is built.
			if (tdGUI == null)
				tdGUI = new TimeDeltaGUI(this);

			tdGUI.showTimeDeltaDialog();
		}

		if (evt.getActionCommand() == "waypointbrowser")
			this.showWaypointBrowser();

		if (evt.getActionCommand() == "imagePaste")
		{
			try
			{
				// Only file-list data is taken from the clipboard, and any other content adds
				// nothing. Exceptions are printed, and the list is refreshed in every case.
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				Transferable content = clipboard.getContents(null);

				DataFlavor flavors[] = content.getTransferDataFlavors();

				for (int i=0; i < flavors.length; i++)
				{
					if (flavors[i].isFlavorJavaFileListType())
					{
						List list = (List)content.getTransferData(DataFlavor.javaFileListFlavor);

						for (int j=0; j < list.size(); j++)
						{
							File f = (File)list.get(j);
							tool.addImageFile(f);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			imageFileList.updateListData();
		}

		if (evt.getActionCommand() == "trackPaste")
		{
			try
			{
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				Transferable content = clipboard.getContents(null);

				DataFlavor flavors[] = content.getTransferDataFlavors();

				for (int i=0; i < flavors.length; i++)
				{
					if (flavors[i].isFlavorJavaFileListType())
					{
						List list = (List)content.getTransferData(DataFlavor.javaFileListFlavor);

						for (int j=0; j < list.size(); j++)
						{
							File f = (File)list.get(j);
							tool.addTrackFile(f);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			trackFileList.updateListData();
		}

		if (evt.getActionCommand() == "otherPaste")
		{
			try
			{
				// Unlike the image and track paste, this checks the file-list flavour once instead
				// of looping over the offered flavours.
				Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

				if (content.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					List list = (List)content.getTransferData(DataFlavor.javaFileListFlavor);

					for (int j=0; j < list.size(); j++)
						tool.addOtherFile((File)list.get(j));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			otherFileList.updateListData();
		}

		if (evt.getActionCommand() == "about")
		{
			// The About box is a SplashPanel built from splash.jpg in the inihelp folder under the
			// working directory. The false argument is passed through as is.
			new SplashPanel(new File(System.getProperty("user.dir") + "/inihelp/splash.jpg"),false);
		}

		// The help index is a local HTML file under the working directory, opened through
		// BrowserControl.
		if (evt.getActionCommand() == "index")
			BrowserControl.displayURL(System.getProperty("user.dir") + "/inihelp/help.html");

		if (evt.getActionCommand() == "web")
			BrowserControl.displayURL("http://www.geotagger.example");

		if (evt.getActionCommand() == "addfile")
		{
			// The start folder is reset on every open, because another action may have changed
			// "imagedir". A saved folder that no longer exists makes setCurrentDirectory(null)
			// fall back to the chooser's default folder.
			String currentDir = QualaVoMain.properties.getProperty("imagedir");

			if (currentDir != "null")
			{
				File cDirectory = new File(currentDir);

				if (cDirectory.exists() && cDirectory.isDirectory())
					imageChooser.setCurrentDirectory(cDirectory);
				else
					imageChooser.setCurrentDirectory(null);
			}

			int returnVal = imageChooser.showOpenDialog(this);

			// Selected folders are passed to addImageFile like files, and after approval the
			// folder the chooser ended in is remembered under "imagedir".
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File[] files = imageChooser.getSelectedFiles();

				for (int i=0; i < files.length; i++)
				{
					File f = files[i];
					tool.addImageFile(f);
				}

				QualaVoMain.properties.setProperty("imagedir",imageChooser.getCurrentDirectory().getPath());
			}

			imageFileList.updateListData();
		}

		if (evt.getActionCommand() == "addfileother")
		{
			String currentDir = QualaVoMain.properties.getProperty("otherdir");

			if (currentDir != "null")
			{
				File cDirectory = new File(currentDir);

				if (cDirectory.exists() && cDirectory.isDirectory())
					otherChooser.setCurrentDirectory(cDirectory);
				else
					otherChooser.setCurrentDirectory(null);
			}

			int returnVal = otherChooser.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File[] files = otherChooser.getSelectedFiles();

				for (int i=0; i < files.length; i++)
				{
					File f = files[i];
					tool.addOtherFile(f);
				}

				QualaVoMain.properties.setProperty("otherdir",otherChooser.getCurrentDirectory().getPath());
			}

			otherFileList.updateListData();
		}

		// Remove-all empties the tool's image collection, and the list then redraws as empty.
		if (evt.getActionCommand() == "clearfile")
		{
			tool.clearImageFiles();
			imageFileList.updateListData();
		}

		if (evt.getActionCommand() == "clearfileother")
		{
			tool.clearOtherFiles();
			otherFileList.updateListData();
		}

		if (evt.getActionCommand() == "clearselfile")
		{
			// Selections are collected before removing so the loop does not depend on the list
			// changing underneath it. An empty selection removes nothing and only redraws.
			Object[] files = imageFileList.getSelectedFiles();

			for (int i=0; i < files.length; i++)
			{
				File f = (File)files[i];
				tool.removeImageFile(f);
			}

			imageFileList.updateListData();
		}

		if (evt.getActionCommand() == "clearselfileother")
		{
			Object[] files = otherFileList.getSelectedFiles();

			for (int i=0; i < files.length; i++)
			{
				File f = (File)files[i];
				tool.removeOtherFile(f);
			}

			otherFileList.updateListData();
		}

		if (evt.getActionCommand() == "clearseltrackfile")
		{
			Object[] files = trackFileList.getSelectedFiles();

			for (int i=0; i < files.length; i++)
			{
				File f = (File)files[i];
				tool.removeTrackFile(f);
			}

			trackFileList.updateListData();
		}

		// Same chooser flow as "addfile", using trackChooser and the "trackdir" property.
		if (evt.getActionCommand() == "addtrackfile")
		{
			String currentDir = QualaVoMain.properties.getProperty("trackdir");

			if (currentDir != "null")
			{
				File cDirectory = new File(currentDir);

				if (cDirectory.exists() && cDirectory.isDirectory())
					trackChooser.setCurrentDirectory(cDirectory);
				else
					trackChooser.setCurrentDirectory(null);
			}

			int returnVal = trackChooser.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File[] files = trackChooser.getSelectedFiles();
				for (int i=0; i < files.length; i++)
				{
					File f = files[i];
					tool.addTrackFile(f);
				}

				QualaVoMain.properties.setProperty("trackdir",trackChooser.getCurrentDirectory().getPath());
			}

			trackFileList.updateListData();
		}

		if (evt.getActionCommand() == "generate")
		{
			// While paused, generate resumes: it clears the flag and swaps the enabled state of
			// generate and pause without starting a new thread.
			if (tool.isPaused())
			{
				tool.setPaused(false);
				this.generate.setEnabled(false);
				this.pause.setEnabled(true);
			}
			else
				this.generate();
		}

		if (evt.getActionCommand() == "cancel")
		{
			// A paused generation is first unpaused, then the event thread sleeps 200 ms before
			// the interrupt is sent. With no generation thread ever started, cancel does nothing
			// here.
			if (tool.isPaused())
			{
				tool.setPaused(false);

				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				generateThread.interrupt();
			}
			else if (generateThread != null)
				generateThread.interrupt();
		}

		if (evt.getActionCommand() == "pause")
		{
			// Pausing only sets the tool's flag. Whatever the generation thread does with it
			// happens inside tool.generate.
			tool.setPaused(true);
			this.generate.setEnabled(true);
			this.pause.setEnabled(false);
		}

		if (evt.getActionCommand() == "cancel" && this.generateThread != null)
			generateThread.interrupt();

		if (evt.getActionCommand() == "genset")
		{
			// Opening the settings from the menu uses the same lazily created dialog instance that
			// run() shows before generating.
			if (genGUI == null)
				genGUI = new GenerateGUI(this);

			genGUI.showGenerateDialog();
		}

		if (evt.getActionCommand() == "cleartrackfile")
		{
			tool.clearTrackFiles();
			this.trackFileList.updateListData();
		}

		// Replacing the whole range 0..length with an empty string clears all collected output.
		if (evt.getActionCommand() == "clear")
			this.textArea.replaceRange("",0,this.textArea.getDocument().getLength());

		if (evt.getActionCommand() == "preview")
			preview(imageFileList.getSelectedFile(),imageFileList);

		if (evt.getActionCommand() == "copy")
		{
			// The selected text is copied, or all output if nothing is selected. The
			// StringSelection is passed as both the contents and the clipboard owner.
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection text;

			if (textArea.getSelectedText() == null)
				text = new StringSelection(textArea.getText());
			else
				text = new StringSelection(textArea.getSelectedText());

			clipboard.setContents(text,text);
		}

		if (evt.getActionCommand() == "save")
		{
			// The output is written with the platform's default character encoding.
			JFileChooser chooser = new JFileChooser();
			int option = chooser.showSaveDialog(this);

			if (option == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					// Writes the selection or the whole output. An error is printed to the output.
					PrintStream out = new PrintStream(new FileOutputStream(chooser.getSelectedFile()));

					if (textArea.getSelectedText() == null)
						out.print(textArea.getText());
					else
						out.print(textArea.getSelectedText());

					out.close();
				}
				catch (Exception ex) {ex.printStackTrace();}
			}
		}

		if (evt.getActionCommand() == "saveconfig")
		{
			// The chooser opens in inihelp/config under the working directory and shows only .opc
			// files.
			JFileChooser configChooser = new JFileChooser(System.getProperty("user.dir") + "/inihelp/config/");
			ExtFileFilter fFilt = new ExtFileFilter("opc","QualaVoTool Configuration Files (*.opc)");
			configChooser.setFileFilter(fFilt);

			int res = configChooser.showSaveDialog(this);

			if (res == JFileChooser.APPROVE_OPTION)
			{
				File f = configChooser.getSelectedFile();

				// The test only checks the last three letters, so "trip" becomes "trip.opc" while
				// "backupopc" is kept as typed.
				if (!f.getPath().endsWith("opc"))
					f = new File(f.getPath() + ".opc");

				// The window layout is stored first so it is included in the saved configuration.
				// Save and export differ only in the boolean passed to saveConfiguration.
				locs.storeProperties();
				QualaVoMain.saveConfiguration(f,false);
			}
		}
		if (evt.getActionCommand() == "exportconfig")
		{
			JFileChooser configChooser = new JFileChooser(System.getProperty("user.dir") + "/inihelp/config/");
			ExtFileFilter fFilt = new ExtFileFilter("opc","QualaVoTool Configuration Files (*.opc)");
			configChooser.setFileFilter(fFilt);

			int res = configChooser.showSaveDialog(this);

			if (res == JFileChooser.APPROVE_OPTION)
			{
				File f = configChooser.getSelectedFile();

				if (!f.getPath().endsWith("opc"))
					f = new File(f.getPath() + ".opc");

				locs.storeProperties();
				QualaVoMain.saveConfiguration(f,true);
			}
		}

		if (evt.getActionCommand() == "loadconfig")
		{
			JFileChooser configChooser = new JFileChooser(System.getProperty("user.dir") + "/inihelp/config/");
			ExtFileFilter fFilt = new ExtFileFilter("opc","QualaVoTool Configuration Files (*.opc)");
			configChooser.setFileFilter(fFilt);
			configChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int res = configChooser.showOpenDialog(this);

			if (res == JFileChooser.APPROVE_OPTION)
			{
				File f = configChooser.getSelectedFile();

				// This window is disposed before QualaVoMain.loadConfiguration runs with the
				// chosen file.
				this.dispose();
				QualaVoMain.loadConfiguration(f);
			}
		}

		if (evt.getActionCommand() == "register")
			new RegisterGUI(this);

		// Each property dialog is opened by QualaVoMain with this window as parent and false as
		// the second argument.
		if (evt.getActionCommand() == "properties")
			QualaVoMain.showWaypointProperties(this,false);

		if (evt.getActionCommand() == "mfprop")
			QualaVoMain.showMapFeatureProperties(this,false);

		if (evt.getActionCommand() == "wmprop")
			QualaVoMain.showWatermarkProperties(this,false);

		if (evt.getActionCommand() == "prop")
			QualaVoMain.showGeneralProperties(this,false);
		
		if (evt.getActionCommand() == "custstring")
			QualaVoMain.showCustomStringProperties(this,false);
	}

	/**
	 * Returns silently on null or when the path does not end in .jpg, .JPG, .jpeg or .JPEG, so a
	 * mixed-case name such as "a.Jpg" is not previewed.
	 */
	public void preview(File f, Object source)
	{
		if (f == null) return;

		if (!(f.getPath().endsWith(".jpg") || f.getPath().endsWith(".JPG")
				|| f.getPath().endsWith(".jpeg") || f.getPath().endsWith(".JPEG")))
			return;

		// A missing "internal_preview" property gives false, so the external viewer is the
		// default.
		boolean internal = Boolean.valueOf(QualaVoMain.properties.getProperty("internal_preview")).booleanValue();

		if (internal)
		{
			// The frame is created once and reused. HIDE_ON_CLOSE keeps it alive after closing, so
			// later previews only swap the file, show it and repaint.
			if (imageFrame == null)
			{
				imageFrame = new ImagePreviewFrame(f);
				imageFrame.setIconImage(getIconImage());
				imageFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			}
			else
			{
				imageFrame.setImageFile(f);
				imageFrame.setVisible(true);
				imageFrame.repaint();
			}
		}
		else if (source == imageFileList || source == otherFileList)
			BrowserControl.displayURL(f.getPath());
	}

	/**
	 * Setting null here, or through the two setters below, makes the next request build a fresh
	 * window, because each is created lazily only while its field is null.
	 */
	public void setGenGUI(GenerateGUI genGUI)
	{
		this.genGUI = genGUI;
	}

	public void setPhotoWaypointGUI(PhotoWaypointGUI waypointBrowser)
	{
		this.waypointBrowser = waypointBrowser;
	}

	public void setTdGUI(TimeDeltaGUI tdGUI)
	{
		this.tdGUI = tdGUI;
	}

	/**
	 * The browser is created on first use and shown again on later calls.
	 */
	public void showWaypointBrowser()
	{
		if (waypointBrowser == null)
			waypointBrowser = new PhotoWaypointGUI();

		waypointBrowser.showGUI();
	}

	/**
	 * Returns at once. The work runs in run() on a new thread, so the event thread stays free to
	 * handle pause and cancel clicks.
	 */
	public void generate()
	{
		generateThread = new Thread(this,"QualaVoGUI Thread");
		generateThread.start();
	}

	/**
	 * Runs on generateThread, not the event thread. It may first loop on the generation settings
	 * dialog. It then disables the UI, runs tool.generate, optionally pushes results into
	 * VelreLia, and finally re-enables the buttons whatever the outcome.
	 */
	public void run()
	{
		// A missing "showgeneratepanel" property counts as false and skips the dialog entirely.
		boolean openGenGUI = Boolean.valueOf(QualaVoMain.properties.getProperty("showgeneratepanel")).booleanValue();

		while (openGenGUI)
		{
			if (genGUI == null)
				genGUI = new GenerateGUI(this);

			int code = this.genGUI.showGenerateDialog();

			// Codes 0 and 2 end the run before any button is disabled. Code 1 leaves the loop
			// because generateOptionsOK returns true, and any other code reopens the dialog.
			if (code == 0 || code == 2)
				return;
			else if (code == 1 && generateOptionsOK())
				openGenGUI = false;
		}

		Iterator it = buttons.iterator();

		while (it.hasNext())
		{
			JButton butt = (JButton)it.next();
			butt.setEnabled(false);
		}

		this.pw.setEnabled(false);
		// Cancel and pause are turned on only now, after the dialog has been accepted, so they
		// cannot act before generation starts.
		this.cancel.setEnabled(true);
		this.pause.setEnabled(true);

		File wptFile = null;
		File mapInFile = null;
		File mapOutFile = null;
		boolean successful;

		// When a flag is false, its file stays null and is passed to tool.generate as null.
		boolean waypointGen = Boolean.valueOf(QualaVoMain.properties.getProperty("generate_waypoint")).booleanValue();
		boolean mapFeatureGen = Boolean.valueOf(QualaVoMain.properties.getProperty("generate_mapfeature")).booleanValue();

		if (waypointGen)
			wptFile = new File(QualaVoMain.properties.getProperty("waypoint_file"));

		if (mapFeatureGen)
		{
			mapInFile = new File(QualaVoMain.properties.getProperty("input_map_file"));
			mapOutFile = new File(QualaVoMain.properties.getProperty("output_map_file"));
		}

		boolean startOzi = Boolean.valueOf(QualaVoMain.properties.getProperty("openozi")).booleanValue();

		// Starting the external program is attempted before generation, and its boolean result is
		// not used.
		if (startOzi)
			openOzi();

		successful = tool.generate(wptFile,mapInFile,mapOutFile);

		boolean loadWpt = Boolean.valueOf(QualaVoMain.properties.getProperty("loadwptozi")).booleanValue();
		boolean loadMap = Boolean.valueOf(QualaVoMain.properties.getProperty("loadmfozi")).booleanValue();
		boolean loadTrack = Boolean.valueOf(QualaVoMain.properties.getProperty("loadtracks")).booleanValue();
		
		if (successful)
		{
			// Both output paths are re-read from the properties whatever the generate flags were,
			// so loading depends only on the load flags, on the file existing and on its
			// extension.
			mapOutFile = new File(QualaVoMain.properties.getProperty("output_map_file"));
			
			// Only an existing file whose path ends exactly in ".map" is passed to VelreLia.
			if (loadMap && mapOutFile.exists() && mapOutFile.getPath().endsWith(".map"))
			{
				try
				{
					OziAPI.loadMap(mapOutFile.getPath());
				}
				catch (OziException e)
				{
					e.printStackTrace();
				}
			}
			
			wptFile = new File(QualaVoMain.properties.getProperty("waypoint_file"));
			
			if (loadWpt && wptFile.exists() && wptFile.getPath().endsWith(".wpt"))
			{
				try
				{
					OziAPI.loadWaypointfile(wptFile.getPath());
				}
				catch (OziException e)
				{
					e.printStackTrace();
				}
			}
			
			if (loadTrack)
			{
				LinkedList trackFiles = tool.getTrackFiles();
				
				for (int i=0; i < trackFiles.size(); i++)
				{
					// Indexes 0 to 74 fill slots 1 to 75. With 80 track files, the 76th file
					// triggers one message and the loop stops, so the last five are not loaded.
					if (i >= 75)
					{
						System.out.println("Can only load 75 tracks files to VelreLia");
						break;
					}

					File f = (File)trackFiles.get(i);
					
					try
					{
						// VelreLia track slots are counted from 1, so list index 0 goes to slot
						// 1.
						OziAPI.loadTrackFile(i+1,f.getPath());
					}
					catch (OziException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		it = buttons.iterator();

		while (it.hasNext())
		{
			JButton butt = (JButton)it.next();
			butt.setEnabled(true);
		}

		this.cancel.setEnabled(false);
		this.pause.setEnabled(false);

		// An open browser is told its data changed only after a successful run, and a browser not
		// yet created is left alone.
		if (waypointBrowser != null && successful)
			waypointBrowser.fileChanged(true);

		boolean showBrowser = Boolean.valueOf(QualaVoMain.properties.getProperty("loadbrowser")).booleanValue();

		// The browser is opened automatically only when generation succeeded and "loadbrowser" is
		// true.
		if (successful && showBrowser)
			this.showWaypointBrowser();
	}

	public boolean generateOptionsOK()
	{
		return true;
	}

	/**
	 * Disposes whichever child windows were created (each may still be null), then this frame.
	 */
	public void cleanUpAndDispose()
	{
		if (genGUI != null)
			genGUI.dispose();

		if (tdGUI != null)
			tdGUI.dispose();

		if (waypointBrowser != null)
			waypointBrowser.dispose();

		if (imageFrame != null)
			imageFrame.dispose();

		dispose();
	}

	/**
	 * Returns true when VelreLia is already running, or when it starts within the delay. If the
	 * configured path does not exist or does not end in ".exe", it returns false without trying to
	 * start it.
	 */
	public static boolean openOzi()
	{
		try
		{
			// If this check throws, the error is printed and the method goes on to try launching
			// the program.
			if (OziAPI.findOzi())
				return true;
		}
		catch (OziException e1)
		{
			e1.printStackTrace();
		}

		String ozipath = QualaVoMain.properties.getProperty("ozipath");
		File ozifile = new File(ozipath);

		if (ozifile.exists() && ozifile.getName().endsWith(".exe"))
		{
			// The delay defaults to 1000 ms. A missing or non-numeric "open_delay" makes parseInt
			// throw NumberFormatException, which keeps the default, while "2500" waits 2.5 s.
			int openDel = 1000;

			try
			{
				openDel = Integer.parseInt(QualaVoMain.properties.getProperty("open_delay"));
			}
			catch (NumberFormatException e) {}

			try
			{
				Runtime runTime = Runtime.getRuntime();
				ozipath = QualaVoMain.properties.getProperty("ozipath");
				// Passing the path as a one-element array keeps a path containing spaces as a
				// single argument instead of splitting it.
				runTime.exec(new String[] {ozipath});
				Thread.currentThread().sleep(openDel);
			}
			catch (Exception ex)
			{
				// A launch or sleep failure is printed, and the check below still runs.
				ex.printStackTrace();
			}

			try
			{
				// VelreLia is checked only once after the delay. If it is still starting up,
				// this returns false.
				if (OziAPI.findOzi())
					return true;
				else
					return false;
			}
			catch (OziException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			return false;
		}

		// Reached only when the check after launching threw an OziException.
		return false;
	}

	public void windowActivated(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {}

	/**
	 * Closing the window disposes the child windows, then stores the properties and exits with
	 * status 0.
	 */
	public void windowClosing(WindowEvent e)
	{
		cleanUpAndDispose();
		QualaVoMain.storePropertiesAndExit(0);
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}

	public void keyTyped(KeyEvent e) {}

	/**
	 * The Delete key does the same as the "remove selected" button of whichever list sent the
	 * event, and the list is redrawn from the tool afterwards.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			if (e.getSource() == imageFileList)
			{
				Object[] files = imageFileList.getSelectedFiles();

				for (int i=0; i < files.length; i++)
				{
					File f = (File)files[i];
					tool.removeImageFile(f);
				}

				imageFileList.updateListData();
			}

			if (e.getSource() == trackFileList)
			{
				Object[] files = trackFileList.getSelectedFiles();

				for (int i=0; i < files.length; i++)
				{
					File f = (File)files[i];
					tool.removeTrackFile(f);
				}

				trackFileList.updateListData();
			}

			if (e.getSource() == otherFileList)
			{
				Object[] files = otherFileList.getSelectedFiles();

				for (int i=0; i < files.length; i++)
				{
					File f = (File)files[i];
					tool.removeOtherFile(f);
				}

				otherFileList.updateListData();
			}
		}
	}

	public void keyReleased(KeyEvent e) {}
}
