package qualavo;

import com.velrelia.LatLon;
import com.velrelia.OziAPI;
import com.velrelia.OziException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerListModel;
import javax.swing.UIManager;

import qualavo.util.ProgressMonitor1;

/**
 * The GUI interface for browsing photos.
 * 
 */
public class PhotoWaypointGUI 
							extends JFrame 
							implements ActionListener, 
									   WindowListener,
									   Runnable
							 {

	// The set of waypoints to be displayed
	private TreeSet<OziWaypoint> waypoints;

	//The datum of the OziWaypoints
	private String datum;

	private JPanel waypointButtonPanel;

	private JTextField fromDateField, fromTimeField,
					   	 toDateField,   toTimeField,
					   	 inDist, 
						 fromLatDeg, fromLatMin, fromLatSec,
						 fromLongDeg, fromLongMin, fromLongSec;

	private FileTextBox ftb; //Points to wyaypoint file
	private JScrollPane areaScrollPane;

	//format for times
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormat;

	private Date fromDate; //Used to store filtering time
	private Date   toDate; //from ini file.

	/**
	 * This is the count of waypoints passing the filter at the last rebuild. Paging and the HTML
	 * progress range both depend on it.
	 */
	private int	numDisplayed;//Number of files displayed in current types of thumbnails

	/**
	 * groupNum is 1-based; showGUI and Apply reset it to 1.
	 */
	private int groupNum; //Used to keep track of the images 
		//I'm currently viewing. Increment by 1 to moveon next, decrement to go back. 
		//this number is multiplied by the browseNumImg

	private JPanel groupButtonPanel;

	private JButton previous, next;
	private JPanel filePanel;

	private JSpinner htmlTemplateSpinner;
	private JSpinner kmlTemplateSpinner;

	/**
	 * Sets up the GUI and loads the wpt file
	 */
	public PhotoWaypointGUI() {
		super("Photo Waypoint Browser");
		// The look and feel is set before any component is created so that all of them pick it up.
		// On failure the default stays.
		try {UIManager.setLookAndFeel(
   			UIManager.getSystemLookAndFeelClassName());
   		} catch (Exception e) {}

		setIconImage(new ImageIcon(getClass().getResource("qualavo.gif")).getImage());

		WindowProperties wp = new WindowProperties("photowpGUIloc", this);
		// A saved window position and size is used when one exists. Otherwise the window opens at
		// 640x480, centred.
		if (wp.hasLoadedProperties()) {wp.setWindowProperties();}
		else {
			setSize(640,480);

			//centre window to screen
			setLocationRelativeTo(null);
		}

		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Both formats must share the UTC zone. Otherwise the date and time parts summed in
		// setTimes would each carry a zone offset, and the filter would not match the "GMT+00:00"
		// label.
		dateFormat.setTimeZone(new SimpleTimeZone(0, "utc"));
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		timeFormat.setTimeZone(new SimpleTimeZone(0, "utc"));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		filePanel = initFilePanel();
		mainPanel.add(filePanel);
		mainPanel.add(initFilterPanel());
		mainPanel.add(initHTMLPanel());
		mainPanel.add(initKMZPanel());
		mainPanel.add(initClickPanel());

		//initialise the Group Panel
		groupButtonPanel = new JPanel();
		groupButtonPanel.setAlignmentX(0);
		groupButtonPanel.setLayout(new BoxLayout(groupButtonPanel, 
												BoxLayout.X_AXIS));
		groupButtonPanel.setMaximumSize(new Dimension(500,50));
		groupButtonPanel.setBorder(BorderFactory.createEtchedBorder());
		mainPanel.add(groupButtonPanel);

		//Need to make a scrollpane and add buttons to this later
		areaScrollPane = new JScrollPane();
		areaScrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		areaScrollPane.setAlignmentX(0);
		mainPanel.add(areaScrollPane);

		setContentPane(mainPanel);
		addWindowListener(this);

		// These calls need the filter fields built above. The stored filterdatefrom, filterdateto,
		// filterlat, filterlong and filterdist values must be numeric, or construction fails with
		// a parse exception.
		updateTimes(); //set the text on the times
		updateDist(); //set the text on the location
	}//Constructor

	/**
	 * Returns a <code>JPanel</code> which must be added to a <code>JPanel</code> with
	 * <code>BoxLayout.Y_AXIS</code>.
	 * @return 	<code>JPanel</code> with the waypoint file chooser.
	 */
	public JPanel initFilePanel() {
		JPanel filepanel = new JPanel();
		filepanel.setLayout(new BoxLayout(filepanel, BoxLayout.X_AXIS));
		filepanel.setBorder(BorderFactory.createTitledBorder("Waypoint File"));

		ftb = new FileTextBox(QualaVoMain.properties, "waypoint_file", false);
		ftb.getButton().setToolTipText("Select Waypoint File");
		ftb.getChooser().setFileFilter(new ExtFileFilter("wpt", "VelreLia Waypoint Files"));
		// The path field is disabled, so the waypoint file can only be changed through the chooser
		// button.
		ftb.getTextField().setEnabled(false);
		ftb.addActionListener(this);
		ftb.setAlignmentX(0);
		filepanel.add(ftb);
		filepanel.setMaximumSize(new Dimension(500,50));
		filepanel.setAlignmentX(0);
		return filepanel;
	}//initFilePanel()
	

	/**
	 * Returns a <code>JPanel</code> which must be added to a <code>JPanel</code>
	 * with <code>BoxLayout.Y_AXIS</code>.
	 * @return 	<code>JPanel</code> with the browser options chooser paratemrs
	 * 				and apply button
	 */
	public JPanel initFilterPanel() {
		Dimension tfDim = new Dimension(100,18);
		Dimension labDim = new Dimension(80,18);
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
		filterPanel.setBorder(BorderFactory.createTitledBorder("Filter Conditions"));

		//This is the Filter by Date panel
		JPanel dateCheckPanel = new JPanel();
		dateCheckPanel.setAlignmentX(0);
		dateCheckPanel.setLayout(new BoxLayout(dateCheckPanel, BoxLayout.X_AXIS));
		
		PropertiesCheckBox filterDateCheck = new PropertiesCheckBox(
			"Filter by Date/Time (GMT+00:00)", QualaVoMain.properties, "filterbydate");
		filterDateCheck.addActionListener(this);
		filterDateCheck.setActionCommand("filterbydate");
		dateCheckPanel.add(filterDateCheck); //the filter by date checkbox

		dateCheckPanel.add(Box.createHorizontalGlue());
		filterPanel.add(dateCheckPanel);

		//Panel used for labels for the two text fields in date filtering
		JPanel timeFrom = new JPanel();
		timeFrom.setAlignmentX(0);
		timeFrom.setLayout(new BoxLayout(timeFrom, BoxLayout.X_AXIS));
		timeFrom.add(new JLabel("                          Date (dd/MM/yyyy)     Time (HH:mm:ss)  "));
		filterPanel.add(timeFrom);

		//The filter by date panel
		JPanel leftEdgePan = new JPanel();
		leftEdgePan.setAlignmentX(0);
		leftEdgePan.setLayout(new BoxLayout(leftEdgePan, BoxLayout.X_AXIS));
		
		JLabel fromL = new JLabel("From Time");
		fromL.setMinimumSize(labDim);
		fromL.setMaximumSize(labDim);
		fromDateField = new JTextField(12);
		fromDateField.setMaximumSize(tfDim);
		fromTimeField = new JTextField(12);
		fromTimeField.setMaximumSize(tfDim);
		leftEdgePan.add(fromL);
		leftEdgePan.add(fromDateField);
		leftEdgePan.add(fromTimeField);
		
		filterPanel.add(leftEdgePan);

		JPanel leftEdge2 = new JPanel();
		leftEdge2.setAlignmentX(0);
		leftEdge2.setLayout(new BoxLayout(leftEdge2, BoxLayout.X_AXIS));

		JLabel toTime = new JLabel("To Time  ");
		toTime.setMinimumSize(labDim);
		toTime.setMaximumSize(labDim);
		toDateField = new JTextField(12);
		toDateField.setMaximumSize(tfDim);
		toTimeField = new JTextField(12);
		toTimeField.setMaximumSize(tfDim);
		leftEdge2.add(toTime);
		leftEdge2.add(toDateField);
		leftEdge2.add(toTimeField);
		filterPanel.add(leftEdge2);

		// The fields start enabled or disabled to match the checkbox state loaded from the
		// properties; actionPerformed keeps them in step afterwards.
		fromDateField.setEnabled(filterDateCheck.isSelected());
		fromTimeField.setEnabled(filterDateCheck.isSelected());
		toDateField.setEnabled(filterDateCheck.isSelected());
		toTimeField.setEnabled(filterDateCheck.isSelected());

		//This is the check box to choose filter by location
		JPanel locCheckPanel = new JPanel();
		locCheckPanel.setAlignmentX(0);
		locCheckPanel.setLayout(new BoxLayout(locCheckPanel, BoxLayout.X_AXIS));
		
		PropertiesCheckBox filterLocCheck = new PropertiesCheckBox(
			"Filter by Location", QualaVoMain.properties, "filterbyloc");
		filterLocCheck.addActionListener(this);
		filterLocCheck.setActionCommand("filterbyloc");
		filterLocCheck.setAlignmentX(0);
		locCheckPanel.add(filterLocCheck);
		filterPanel.add(locCheckPanel);

		JPanel leftEdge3 = new JPanel();
		leftEdge3.setAlignmentX(0);
		leftEdge3.setLayout(new BoxLayout(leftEdge3, BoxLayout.X_AXIS));

		JLabel within = new JLabel("Include all waypoints within ");
		inDist = new JTextField(10);
		inDist.setMaximumSize(new Dimension(50,18));
		JLabel of = new JLabel(" meters from");
		leftEdge3.add(within);
		leftEdge3.add(inDist);
		leftEdge3.add(of);
		leftEdge3.add(Box.createHorizontalGlue());
		filterPanel.add(leftEdge3);
		
		JPanel leftEdge4 = new JPanel();
		leftEdge4.setAlignmentX(0);
		leftEdge4.setLayout(new BoxLayout(leftEdge4, BoxLayout.X_AXIS));
		
		leftEdge4.add(new JLabel("(S Lat and W Long are -ve)     "
								+"Degrees     Minutes    Seconds   "));
		filterPanel.add(leftEdge4);

		//Latitude from
		JPanel leftEdge5 = new JPanel();
		leftEdge5.setAlignmentX(0);
		leftEdge5.setLayout(new BoxLayout(leftEdge5, BoxLayout.X_AXIS));

		JLabel latLabel = new JLabel("Latitude");
		latLabel.setMaximumSize(labDim);
		latLabel.setMinimumSize(labDim);
		leftEdge5.add(latLabel);
		fromLatDeg = new JTextField(8);
		fromLatMin = new JTextField(8);
		fromLatSec = new JTextField(8);
		fromLatDeg.setMaximumSize(labDim);
		fromLatMin.setMaximumSize(labDim);
		fromLatSec.setMaximumSize(labDim);
		leftEdge5.add(fromLatDeg);
		leftEdge5.add(fromLatMin);
		leftEdge5.add(fromLatSec);
		filterPanel.add(leftEdge5);
		
		//Longitude from
		JPanel leftEdge6 = new JPanel();
		leftEdge6.setAlignmentX(0);
		leftEdge6.setLayout(new BoxLayout(leftEdge6, BoxLayout.X_AXIS));

		JLabel longLabel = new JLabel("Longitude");
		longLabel.setMaximumSize(labDim);
		longLabel.setMinimumSize(labDim);
		leftEdge6.add(longLabel);
		fromLongDeg = new JTextField(8);
		fromLongMin = new JTextField(8);
		fromLongSec = new JTextField(8);
		fromLongDeg.setMaximumSize(labDim);
		fromLongMin.setMaximumSize(labDim);
		fromLongSec.setMaximumSize(labDim);
		leftEdge6.add(fromLongDeg);
		leftEdge6.add(fromLongMin);
		leftEdge6.add(fromLongSec);
		filterPanel.add(leftEdge6);

		inDist.setEnabled(filterLocCheck.isSelected());
		fromLatDeg.setEnabled(filterLocCheck.isSelected());
		fromLatMin.setEnabled(filterLocCheck.isSelected());
		fromLatSec.setEnabled(filterLocCheck.isSelected());
		fromLongDeg.setEnabled(filterLocCheck.isSelected());
		fromLongMin.setEnabled(filterLocCheck.isSelected());
		fromLongSec.setEnabled(filterLocCheck.isSelected());

		//Apply box
		JButton apply = new JButton ("Apply");
		apply.setActionCommand("apply");
		apply.addActionListener(this);
		// Apply is added after the glue, so it sits at the right end of the date checkbox row.
		dateCheckPanel.add(apply);

		filterPanel.setMaximumSize(new Dimension(500, 250));
		filterPanel.setAlignmentX(0);
		return filterPanel;
	}//initFilterPanel()

	/**
	 * Returns <code>JPanel</code> with options of what to do when thumbnail is clicked
	 * @return JPanel for viewer options
	 */
	public JPanel initClickPanel() {
		JPanel clickPanel = new JPanel();
		clickPanel.setLayout(new BoxLayout(clickPanel, BoxLayout.X_AXIS));
		clickPanel.setBorder(BorderFactory.createTitledBorder(
								"Actions On Clicking a PhotoWaypoint"));

		PropertiesCheckBox openImage = new PropertiesCheckBox("Open File",
							QualaVoMain.properties, "browserOpenImage");
		PropertiesCheckBox fromTime = new PropertiesCheckBox(
								"Set Filter Time From",
								QualaVoMain.properties, 
								"browserfiltertimefrom");
		PropertiesCheckBox toTime = new PropertiesCheckBox(
								"Set Filter Time To",
								QualaVoMain.properties,
								"browserfiltertimeto");
		PropertiesCheckBox filterLoc = new PropertiesCheckBox(
								"Set Filter Location",
								QualaVoMain.properties,
								"browserfilterloc");
		openImage.setAlignmentX(0);
		fromTime.setAlignmentX(0);
		toTime.setAlignmentX(0);
		filterLoc.setAlignmentX(0);

		JPanel leftPan = new JPanel();
		leftPan.setLayout(new BoxLayout(leftPan, BoxLayout.Y_AXIS));
		leftPan.setAlignmentX(0);
		JPanel rightPan = new JPanel();
		rightPan.setLayout(new BoxLayout(rightPan, BoxLayout.Y_AXIS));
		rightPan.setAlignmentX(0);

		leftPan.add(openImage);
		rightPan.add(fromTime);
		rightPan.add(toTime);
		leftPan.add(filterLoc);

		clickPanel.add(leftPan);
		clickPanel.add(rightPan);
		clickPanel.setAlignmentX(0);
		clickPanel.setMaximumSize(new Dimension(500, 100));
		
		return clickPanel;
	}//initClickPanel()

	/**
	 * Returns JPanel for HTML generation.
	 * @return JPanel user chooses template file and click a button to generate HTML
	 */
	public JPanel initHTMLPanel() {
		JPanel htmlPanel = new JPanel();
		htmlPanel.setMaximumSize(new Dimension(500,50));
		htmlPanel.setBorder(BorderFactory.createTitledBorder("HTML Generation"));
		htmlPanel.setLayout(new BoxLayout(htmlPanel, BoxLayout.X_AXIS));

		//read the template dir to get templates
		File htmltempDir = new File(System.getProperty("user.dir") + "/htmltemplates/");

		//The outputdir facility
		DirTextBox dirtb = new DirTextBox(QualaVoMain.properties, "htmloutputdir");
		dirtb.getButton().setToolTipText("HTML Output Directory");
		htmlPanel.add(dirtb);

		//The drop down panel with template
		String htmlTemplate = QualaVoMain.properties.getProperty("htmltemp");
		boolean foundTemplate = false; //check that template was found
		// listFiles returns null when htmltemplates is not a directory under the working
		// directory. At least one template subdirectory must exist, because SpinnerListModel does
		// not accept an empty list.
		File[] tempFiles = htmltempDir.listFiles();
		List<String> htmlTemplateFiles = new ArrayList<String>();
		for (int i = 0; i < tempFiles.length; i++) {
			if (tempFiles[i].isDirectory()) {
				// Only subdirectories count as templates. The stored name is preselected only if
				// it is still present; otherwise the spinner starts on the first entry.
				if (htmlTemplate.equals(tempFiles[i].getName())) {
					foundTemplate = true;
				}
				htmlTemplateFiles.add(tempFiles[i].getName());
			}
		}

		htmlTemplateSpinner = new JSpinner(
				new SpinnerListModel(htmlTemplateFiles));
		if (foundTemplate) {htmlTemplateSpinner.setValue(htmlTemplate);}

		htmlPanel.add(htmlTemplateSpinner);
		htmlPanel.add(Box.createHorizontalGlue());
		JButton genButton = new JButton("Generate");
		genButton.setActionCommand("genhtml");
		genButton.addActionListener(this);
		htmlPanel.add(genButton);
		
		htmlPanel.setAlignmentX(0);
		return htmlPanel;
	}//initHTMLPanel()

	/**
	 * Returns JPanel for KMZ generation.
	 * @return JPanel user chooses template file and click a button to generate KMZ
	 */
	public JPanel initKMZPanel() {
		JPanel kmzPanel = new JPanel();
		kmzPanel.setMaximumSize(new Dimension(500,50));
		kmzPanel.setBorder(BorderFactory.createTitledBorder("Google Earth KML/KMZ Generation"));
		kmzPanel.setLayout(new BoxLayout(kmzPanel, BoxLayout.X_AXIS));

		//read the template dir to get templates
		File kmltempDir = new File(System.getProperty("user.dir") + "/kmltemplates/");

		//The output file facility
		FileTextBox kmzFileInput = 
			new FileTextBox(QualaVoMain.properties, "kmz_file");
		kmzFileInput.getTextField().setEditable(true);
		kmzFileInput.getButton().setToolTipText("Set KMZ Output File");
		kmzFileInput.getChooser().setFileFilter(
				new ExtFileFilter("kmz", "Google Earth Archive Files (*.kmz)"));
		kmzPanel.add(kmzFileInput);

		//The drop down panel with template
		String kmlTemplate = QualaVoMain.properties.getProperty("kmltemp");
		boolean foundTemplate = false; //check that template was found
		// The same rules as the HTML panel apply: kmltemplates must exist and hold at least one
		// subdirectory.
		File[] tempFiles = kmltempDir.listFiles();
		List<String> kmlTemplateFiles = new ArrayList<String>();
		for (int i = 0; i < tempFiles.length; i++) {
			if (tempFiles[i].isDirectory()) {
				if (kmlTemplate.equals(tempFiles[i].getName())) {
					foundTemplate = true;
				}
				kmlTemplateFiles.add(tempFiles[i].getName());
			}
		}

		kmlTemplateSpinner = new JSpinner(
				new SpinnerListModel(kmlTemplateFiles));
		if (foundTemplate) {kmlTemplateSpinner.setValue(kmlTemplate);}

		kmzPanel.add(kmlTemplateSpinner);
		kmzPanel.add(Box.createHorizontalGlue());
		JButton genButton = new JButton("Generate");
		genButton.setActionCommand("genKMZ");
		genButton.addActionListener(this);
		kmzPanel.add(genButton);
		
		kmzPanel.setAlignmentX(0);
		return kmzPanel;
	}//initKMZPanel()

	
	/**
	 * Sets the values of the from and to times based on the
	 * date values from the filter
	 * in the properties file.
	 */
	public void updateTimes() {
		//Setting times from stored times in ini file
		long fromTime = Long.parseLong(
							QualaVoMain.properties.getProperty("filterdatefrom"));
		fromDate = new Date(fromTime);
		fromTime = Long.parseLong(
							QualaVoMain.properties.getProperty("filterdateto"));
		toDate = new Date(fromTime);
		fromDateField.setText(dateFormat.format(fromDate));
		fromTimeField.setText(timeFormat.format(fromDate));
		toDateField.setText(dateFormat.format(toDate));
		toTimeField.setText(timeFormat.format(toDate));
	}//updateTimes

	/**
	 * Sets the values in the location filter based on 
	 * location values in the properties file
	 */
	public void updateDist() {
		double lat = Double.parseDouble(
						QualaVoMain.properties.getProperty("filterlat"));
		double lon = Double.parseDouble(
						QualaVoMain.properties.getProperty("filterlong"));
		double dist = Double.parseDouble(
						QualaVoMain.properties.getProperty("filterdist"));
		
		DecimalFormat df = new DecimalFormat("0.00");
		DecimalFormat secform = new DecimalFormat("0.00");
		inDist.setText(df.format(dist));
		fromLatDeg.setText(QualaVoTool.getDeg(lat)+"");
		fromLatMin.setText(QualaVoTool.getMin(lat)+"");
		fromLatSec.setText(secform.format(QualaVoTool.getSec(lat)));
		fromLongDeg.setText(QualaVoTool.getDeg(lon)+"");
		fromLongMin.setText(QualaVoTool.getMin(lon)+"");
		fromLongSec.setText(secform.format(QualaVoTool.getSec(lon)));
	}//updateDist

	/**
	 * Sets the value of the properties to the filter times
	 * of the fields
	 */
	public void setTimes() {
		try {
			// The two parsed parts are added to get one instant. Both formats are in UTC, so the
			// date gives midnight of that day and the time gives milliseconds since midnight. For
			// example, "02/01/1970" is 86400000 and "01:00:00" is 3600000, which sum to 90000000.
			// If either text fails to parse, neither property is written and the dialog is shown.
			Date time1 = dateFormat.parse(fromDateField.getText());
			//convert back to millis
			Date time2 = timeFormat.parse(fromTimeField.getText());
			//convert back to millis
			long ftime = time1.getTime() + time2.getTime();
			QualaVoMain.properties.setProperty("filterdatefrom", ftime+"");
			time1 = dateFormat.parse(toDateField.getText());
			time2 = timeFormat.parse(toTimeField.getText());
			ftime = time1.getTime() + time2.getTime();
			QualaVoMain.properties.setProperty("filterdateto", ftime+"");
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(this, 
					"You must use the date format dd/MM:/yyyy\n"
					+"and time format HH:mm:ss (24 hour clock)", 
					"Date/Time Format Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the value of the properties to the filter distances
	 * of the fields
	 */
	public void setDist() {
		double lat = QualaVoTool.toDecimalDegrees(
						fromLatDeg.getText(), fromLatMin.getText(), fromLatSec.getText());
		double lon = QualaVoTool.toDecimalDegrees(
						fromLongDeg.getText(), fromLongMin.getText(), fromLongSec.getText());
		// 1000 is used whenever the distance field cannot be parsed.
		double dist = 1000;
		try {dist = Double.parseDouble(inDist.getText());}
		catch (Exception e) {}
		QualaVoMain.properties.setProperty("filterlat", lat+"");
		QualaVoMain.properties.setProperty("filterlong", lon+"");
		QualaVoMain.properties.setProperty("filterdist", dist+"");
	}

	/**
	 * Creates a JPanel to be added to a <code>JScrollPane</code>.
	 * @return JPanel with thumbnails of the waypoints in the waypoint file
	 *	 that meet the filter conditions.
	 */
	public JPanel initWaypointButtonPanel() {
		waypointButtonPanel = new JPanel();
		waypointButtonPanel.setLayout(new BoxLayout(waypointButtonPanel, BoxLayout.Y_AXIS));
		
		File infile = new File(ftb.getTextField().getText());
		if (!infile.exists()) {
			// Returning here skips resetGroupButtonPanel, so the paging bar keeps whatever it
			// showed before.
			return waypointButtonPanel;
		}//Waypoint file doesn't exist
		
		readWaypointFile(infile);

		StringReplacer sr = new StringReplacer(
						QualaVoMain.properties.getProperty("wptStringRepChar"));
		
		// datum is only known after readWaypointFile has read line 2 of the file, so this must
		// follow that call.
		sr.setDatum(datum); //need datum to process datum substitutions
		
		Iterator<OziWaypoint> i = waypoints.iterator();
		
		numDisplayed = 0;
		int displayNum = Integer.parseInt(
								QualaVoMain.properties.getProperty("browseNumImg"));
		int lookPoint = groupNum * displayNum; //starting point to read images from

		while (i.hasNext()) {
			OziWaypoint currentPoint = i.next();
			if (!meetsFilterConditions(currentPoint)) {
				continue;
			}
			numDisplayed++;
			// Only the current page of filtered waypoints gets a panel. These are the 1-based
			// matches from (groupNum-1)*browseNumImg+1 to groupNum*browseNumImg; with 10 per page,
			// group 2 shows matches 11 to 20. The loop still runs to the end, so numDisplayed ends
			// as the total filtered count that paging and HTML progress rely on.
			if ((numDisplayed <= lookPoint) && (numDisplayed >= lookPoint-displayNum+1)) {
				JPanel thumbPanel = new JPanel();
				thumbPanel.setLayout(new BoxLayout(thumbPanel, BoxLayout.X_AXIS));
				thumbPanel.setBorder(BorderFactory.createLineBorder(Color.darkGray));
				thumbPanel.setAlignmentX(0);
				ThumbnailButton tempButton = new ThumbnailButton(currentPoint, this);
				thumbPanel.add(tempButton);
				
				//Now we add the JPanel with info about the image to the thumbButton
				JPanel infoPanel = new JPanel();
				infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
				infoPanel.setFont(new Font("serif", Font.PLAIN, 10));
				//Now to add appropriate comments
				sr.setOziWaypoint(currentPoint);
				String displayText = sr.processString("browserString", 0);
				// Either of the two delimiter characters ends a display line, and StringTokenizer
				// drops empty pieces, so repeated delimiters produce no blank labels.
				StringTokenizer st = new StringTokenizer(displayText,"\u00d5\u00d2");
				while (st.hasMoreTokens()) {
					infoPanel.add(new JLabel(st.nextToken()));
				}
				infoPanel.setSize(new Dimension(300,120));
				
				JScrollPane jdsp = new JScrollPane(infoPanel);
				jdsp.setPreferredSize(infoPanel.getSize());
			
				thumbPanel.add(jdsp);
				
				waypointButtonPanel.add(thumbPanel);
			}//if looked point
		}//while hasNext()
		
		resetGroupButtonPanel(groupButtonPanel);
		return waypointButtonPanel;
	}//initWaypointButtonPanel()

	/**
	 * Resets the panel which allows the user to move to the next group of thumbnails.
	 * @param gbp <code>JPanel</code> to be reset
	 * @return reset <code>JPanel</code>
	 */
	public JPanel resetGroupButtonPanel(JPanel gbp) {
		gbp.removeAll();
		// This test uses the unfiltered set size, so a file whose waypoints are all filtered out
		// still takes this branch.
		if (waypoints.size() > 0) {
			String bottomText = "Displaying ";
			int numDisp = Integer.parseInt(
				QualaVoMain.properties.getProperty("browseNumImg"));
			int currentPosition = groupNum * numDisp;
			int lastPosition = currentPosition;

			// The last page can be short. With 25 matches on group 3 of 10, the label reads "21 to
			// 25 of 25".
			if (lastPosition > numDisplayed) {lastPosition = numDisplayed;}
			bottomText += (currentPosition - numDisp + 1)
							+" to "+lastPosition+" of "+numDisplayed
							+" images ("+waypoints.size()
							+" unfilterd)";

			gbp.add(new JLabel(bottomText));
			gbp.add(Box.createHorizontalGlue());
			previous = new JButton("Previous");
			previous.addActionListener(this);
			previous.setActionCommand("previous");
			gbp.add(previous);
			next = new JButton("Next");
			next.addActionListener(this);
			next.setActionCommand("next");
			gbp.add(next);

			if (groupNum == 1) {previous.setEnabled(false);}
			// Page count is rounded up, so 25 matches at 10 per page give 3 groups. With no
			// matches it is 0, which leaves Next disabled.
			int maxGroup = (int) Math.ceil((double) numDisplayed / numDisp);
			if (groupNum >= maxGroup) {next.setEnabled(false);}
		}//if there are waypoints
		else {//nothing shown in panel
			gbp.add(new JLabel("File does not exist or contains no waypoints"));
		}
		gbp.validate();
		return gbp;
	}//resetGroupButtonPanel()

	/**
	 * Shows the GUI
	 */
	public void showGUI() {
		groupNum = 1; //start with the first group
		// The thumbnail queue is cleared before rebuilding so that the new panel starts with
		// nothing pending from the old one.
		ThumbnailButton.queue.clear(); //clear the queue of current thumbs to display
		areaScrollPane.setViewportView(initWaypointButtonPanel());
		this.setVisible(true); //show the GUI
	}//showGUI()

	/**
	 * The method I call when the file used to display is changed
	 * @param reloadPropFile false if file selected 
	 *		using filter true if simply reloading
	 */
	public void fileChanged(boolean reloadPropFile) {
		if (reloadPropFile) ftb.reloadFile();
		ThumbnailButton.queue.clear(); //clear the queue of current thumbs to display
		areaScrollPane.setViewportView(initWaypointButtonPanel());
		this.repaint();
	}//fileChanged()

	/**
	 * <p>Creates the HTML Output</p>
	 * <p><strong>Notes:</strong> Creates a directory called "images" and
	 * copies all images from the templateDir source directory as well as all 
	 * resized images to that directory.</p>
	 * @param templateDir File pointing to the template directory used to create files
	 * @param outputDir File pointing to the output directory for all files
	 * @return true if no error
	 */
	public boolean createHTMLOutput(File templateDir, File outputDir) {
		int numWaypoints = waypoints.size();
		// The progress range is one step per waypoint plus 15: five for saving the map, five when
		// cropping starts and five when it ends. Waypoints that fail the filter take their step
		// too.
		ProgressMonitor1 progressMonitor = new ProgressMonitor1(this,
				"Generating HTML Output","Starting...", 0,
				numWaypoints+15);
		int stepNo = 0; //counter of where we up to for setting progress monitor

		System.out.println("");
		System.out.println("Starting HTML generation ...");		
		if (!templateDir.exists() || !templateDir.isDirectory()) {
			System.out.println("Bad template file! Quitting");
			progressMonitor.close();
			return false;
		}
		System.out.println("Using template " + templateDir.getName());
		//Copy files from to be copied directory.
		File toCopy = new File(templateDir.getPath()+"/tobecopied");
		if (toCopy.exists()) {
			System.out.println("Copying files from the \"tobecopied\" directory");
			try {FileCopy.copy(toCopy, outputDir);}
			catch (IOException ioe) {	ioe.printStackTrace(); progressMonitor.close(); return false;}
		}

		try {
			String htmlLineIn;
			BufferedReader br;
			String outFileName;
			PrintStream ps;

			StringReplacer sr = new StringReplacer(
					QualaVoMain.properties.getProperty("htmlStringRepChar"));
			sr.setDatum(datum);
			// escapeQuote is static, and nothing here resets it, so it stays on after this method
			// returns.
			StringReplacer.escapeQuote = true; //we check for escape quotes in html
			
			outputDir.mkdirs(); //Added to create outputdir if not already in existance
			// Create the images directories
			File imagesDir = new File(outputDir + "/images/");
			imagesDir.mkdirs();

			// Copy the splash image to the images directory
			FileCopy.copy(System.getProperty("user.dir") 
					+ "/inihelp/splash_small.jpg",
				imagesDir.getPath() + "/splash_small.jpg");

			// Save the map, if the user has requested that it should
			boolean mapSaved = false;
			List<Point> mapPoints = new ArrayList<Point>();
			if (Boolean.valueOf(QualaVoMain.properties.getProperty("save_html_map"))) {
				if (OziAPI.findOzi()) {
					File mapImage = new File(outputDir + "/" + 
						QualaVoMain.properties.getProperty("html_map_name"));
					System.out.println("Saving Current VelreLia Map...");
					stepNo += 5;
					progressMonitor.setProgress(stepNo,"Saving map");
					OziAPI.saveMapImage(mapImage.getPath());
					System.out.println("Map Saved!");
					mapSaved = true;
				} else System.out.println(
					"Cannot save VelreLia map to png file - VelreLia must be running for this to work!");
			}

			// If we have save the map, and we need to crop the map, let's do it
			try {
				// Cropping runs only when the map was saved in this same run, because it reads
				// back that file.
				if (Boolean.valueOf(QualaVoMain.properties.getProperty("crop_html_map")) && mapSaved) {
					if (OziAPI.findOzi()) {
						stepNo += 5;
						progressMonitor.setProgress(stepNo,"Cropping map");
						System.out.println("Cropping map from VelreLia..");

						// Created an array of points for the waypoints
						Iterator<OziWaypoint> i = waypoints.iterator();
						System.out.println("Iterating Waypoints");
						while (i.hasNext()) {
							OziWaypoint currentPoint = i.next();
							if (!meetsFilterConditions(currentPoint)) {continue;}
							System.out.println("Added Waypoint " + currentPoint.name);
							mapPoints.add(getPointXY(currentPoint.latitude, currentPoint.longitude));
						}

						Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("png");

						ImageReader reader = it.next();
						System.out.println("Reader " + reader.getFormatName());
						File mapImage = new File(outputDir + "/" + 
							QualaVoMain.properties.getProperty("html_map_name"));
						System.out.println("Outputing to " + mapImage.getPath());

						ImageInputStream iis = ImageIO.createImageInputStream(mapImage);

						reader.setInput(iis, true);
						System.out.println("Saved file read OK");

						int imgWidth = reader.getWidth(0);
						int imgHeight = reader.getHeight(0);

						System.out.println("Width" + imgWidth + " height " + imgHeight);

						int xmin, xmax, ymin, ymax;
						// The bounds start inverted (min at the image size, max at 0) so that the
						// first point inside the image replaces them. Points at or beyond an image
						// edge are not counted.
						xmin = imgWidth;
						ymin = imgHeight;
						xmax = ymax = 0;

						for (Point point:mapPoints) {
							if ((point.x > 0) && (point.x < xmin)) {xmin = point.x;}
							if ((point.x < imgWidth) && (point.x > xmax)) {xmax = point.x;}
							if ((point.y > 0) && (point.y < ymin)) {ymin = point.y;}
							if ((point.y < imgHeight) && (point.y > ymax)) {ymax = point.y;}
						}

						//Add on pixel for each side
						int outerBuffer = Integer.parseInt(QualaVoMain.properties.getProperty("crop_html_map_X"));
						int outerBufferY = Integer.parseInt(QualaVoMain.properties.getProperty("crop_html_map_Y"));

						// Each side is padded by the configured buffer and clamped to the image.
						// For points spanning x 100 to 300 with a buffer of 20 in a 1000-wide map,
						// the crop runs from 80 to 320, so the width is 240.
						xmin -=outerBuffer;
						if (xmin < 0) xmin = 0;
						xmax +=outerBuffer;
						if (xmax > imgWidth) xmax = imgWidth;
						ymin -=outerBufferY;
						if (ymin < 0) ymin = 0;
						ymax +=outerBufferY;
						if (ymax > imgHeight) ymax = imgHeight;
						
						int xWidth = xmax-xmin;
						int yWidth = ymax-ymin;

						System.out.println("Crop Points (" + xmin + ", " + ymin +
								")  width" + xWidth + " height " + yWidth);

						// Read normally
						java.awt.Rectangle rect =
							new java.awt.Rectangle(xmin, ymin, xWidth, yWidth);
						ImageReadParam param = reader.getDefaultReadParam();
						// Only the crop rectangle is decoded from the saved PNG, not the whole
						// map.
						param.setSourceRegion(rect);
						BufferedImage bi = reader.read(0, param);

						// Zoom in by the zoom factor
						double zoomFactor = Double.valueOf(QualaVoMain.properties.getProperty("mapZoomFactor"));
						// The crop is scaled by mapZoomFactor; a 240-wide crop at 1.5 becomes 360
						// pixels wide.
						BufferedImage scaledBi = new BufferedImage((int) (xWidth * zoomFactor),
																   (int) (yWidth * zoomFactor),
																   BufferedImage.TYPE_INT_ARGB);
						scaledBi.getGraphics().drawImage(
								bi.getScaledInstance((int) (xWidth * zoomFactor),
													 (int) (yWidth * zoomFactor),
													 BufferedImage.SCALE_SMOOTH),
								0, 0, null);
						bi = scaledBi;

						// The cropped image is already in memory, so the input stream is closed
						// before the same file is deleted and rewritten in place.
						iis.close();
						mapImage.delete();
						
						// Write the bi to the same file
						ImageIO.write(bi, "png", mapImage);

						System.out.println("Cropped image saved");
						stepNo += 5;
						progressMonitor.setProgress(stepNo,"Map cropped");

						// Set the new map points in the string replacer
						sr.setPointXOffset(xmin);
						sr.setPointYOffset(ymin);
					} else System.out.println(
						"Cannot crop OziExplorermap to png file - VelreLia must be running for this to work!");
				}
			}
			catch(IOException ex) {
				System.out.println(ex.toString());
				ex.printStackTrace();
			}
			catch(NumberFormatException ex) {
				System.out.println(ex.toString());
				ex.printStackTrace();
			}
	
			int imgThmHeight;
			int imgThmWidth;
		
			//create an html file for each option, with the thumb replaced with a normal
			//image link
			Iterator<OziWaypoint> i = waypoints.iterator();
			// numSuccess gives each filtered waypoint a 1-based sequence number. It is reset
			// before every pass over the waypoints so that the same waypoint gets the same number
			// in its page and in every index page.
			sr.setNumSuccess(0);
			while ((i.hasNext()) && (!progressMonitor.isCanceled())) {
				OziWaypoint currentPoint = i.next();
				// A waypoint that fails the filter still advances the progress step.
				if (!meetsFilterConditions(currentPoint)) {stepNo++; continue;}
				File currentFile = new File(currentPoint.fileAttachmentName);

				boolean usingThumb = true;
				String fileName = currentFile.getName();
				// The extension test is case-sensitive over these four forms. A name such as
				// "photo.Jpg" goes to the non-JPEG branch.
				if (fileName.endsWith("jpg")||fileName.endsWith("jpeg")||fileName.endsWith("JPG")||fileName.endsWith("JPEG")) {
					usingThumb = true;
				}//we have a jpeg 
				else {
					usingThumb = false;
				}//we have a non-jpeg
				
				progressMonitor.setProgress(stepNo,"Processing "+currentFile.getName());
				
				sr.setOziWaypoint(currentPoint);		
				sr.incrementNumSuccess();
				//create the splash "image" when no thumbnail
				File copiedFile = new File(outputDir.getPath() + sr.processString(
						"/images/@@fnmx.jpg", false));
				if (usingThumb) {
					copiedFile = new File(outputDir.getPath() + sr.processString(
						"/images/@@fnmx.jpg", false)); }
				else {
					copiedFile = new File(outputDir.getPath() + sr.processString(
						"/images/@@fnme", false)); 
				}
				if (currentFile.exists()) {
					// Copy the original file to the output directory
					FileCopy.copy(currentFile, copiedFile);
				}
				//Now I set the height of the images so I can use this in the strings!!!!
				File thumbFile = new File(
						outputDir.getPath() + 
						sr.processString("/images/@@fnmx_small.jpg", false));

				int thumbSize = Integer.parseInt(
					QualaVoMain.properties.getProperty("thumbSize"));
				BufferedImage tempImg = null;
				if (usingThumb) {
					tempImg = ThumbnailGenerator.generateThumbnail(
							currentFile, thumbFile, thumbSize);
				}//if using jpeg
				else { //not a jpeg, so create a waypoint marker
					// Non-JPEG attachments get a plain grey square labelled with the file name. It
					// is written to the same _small.jpg name because the index passes read that
					// file back for its size.
					tempImg = new BufferedImage(thumbSize, thumbSize, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = (Graphics2D)tempImg.getGraphics();
					g2.setColor(Color.lightGray);
					g2.fillRect(0,0, thumbSize, thumbSize);
					g2.setColor(Color.blue);
					g2.drawString(currentFile.getName(), 5,20);
					ImageIO.write(tempImg, "jpg", thumbFile);
				}

				// Thumbnail size is set on the replacer before full.html is processed so that the
				// template can use the real dimensions.
				imgThmHeight = tempImg.getHeight();
				imgThmWidth = tempImg.getWidth();
				
				sr.setThumbHeight(imgThmHeight);
				sr.setThumbWidth(imgThmWidth);
				

				
				//Now open up the full.html file to process it
				br = new  BufferedReader(new InputStreamReader(
							new FileInputStream(
									new File(templateDir.getPath()+"/full.html"))));
				outFileName = sr.processString(
								outputDir.getPath()+"/images/@@fnmx.html", false);
				ps = new PrintStream(new FileOutputStream(new File(outFileName)));
				htmlLineIn = null;
				
				while ((htmlLineIn = br.readLine()) != null) {
					ps.println(sr.processString(htmlLineIn, false));
				}
				br.close();
				ps.close();
				stepNo++;
			}//while(i.hasnext())
			
			//Now creating the index.html
			br = new  BufferedReader(new InputStreamReader(
						new FileInputStream(new File(templateDir.getPath()+"/index.html"))));
			outFileName = outputDir.getPath() + "/index.html";
			ps = new PrintStream(new FileOutputStream(new File(outFileName)));
			progressMonitor.setNote("Processing index.html");
						
			htmlLineIn = null;
			
			while (((htmlLineIn = br.readLine()) != null)
					&& (!progressMonitor.isCanceled())) {
				// A line holding @@thumbs or @@thumbN is written once per filtered waypoint,
				// filled from thumb.html or thumbN.html. A line with several such tokens is
				// written once per token for each waypoint. A line with "@@thumb" and no matching
				// form writes nothing.
				if (htmlLineIn.indexOf("@@thumb")==-1) {	//Just process this line normally
					ps.println(sr.processString(htmlLineIn, false));
				}//if
				else {
					//must check thumb##, and check this against sucessful images so far.
					i = waypoints.iterator();
					sr.setNumSuccess(0);
					while ((i.hasNext()) && (!progressMonitor.isCanceled())) {
						OziWaypoint currentPoint = i.next();
						if (!meetsFilterConditions(currentPoint)) {continue;}
						sr.setOziWaypoint(currentPoint);
						sr.incrementNumSuccess();
						// The thumbnail written in the first pass is read back to get its size, so
						// every filtered waypoint must already have its _small.jpg file in place.
						BufferedImage tmpbi =
							ImageIO.read(new File(outputDir.getPath() + sr.processString(
										"/images/@@fnmx_small.jpg", false)));
						imgThmHeight = tmpbi.getHeight();
						imgThmWidth = tmpbi.getWidth();
						sr.setThumbHeight(imgThmHeight);
						sr.setThumbWidth(imgThmWidth);
						BufferedReader br2;
						String htmlLineIn2;
						
						if (htmlLineIn.indexOf("@@thumbs")>=0) { //use the default html code
							String thumbHTML = "";
							br2 = new BufferedReader(new InputStreamReader(
									new FileInputStream(new File(templateDir.getPath()+"/thumb.html"))));
							htmlLineIn2 = null;
							while ((htmlLineIn2 = br2.readLine()) != null) {
								thumbHTML += sr.processString(htmlLineIn2, false)+"\n";
							}
							br2.close();
							ps.println(htmlLineIn.replaceAll("@@thumbs",Matcher.quoteReplacement(thumbHTML)));
						}//if @@thumbs is included
						
						for (int j = 0; (j<100)&&(!progressMonitor.isCanceled()); j++) {
							if (htmlLineIn.matches(".*@@thumb"+j+"(?!\\d).*")) {
								String thumbHTML = "";
								br2 = new BufferedReader(new InputStreamReader(
										new FileInputStream(new File(templateDir.getPath()+"/thumb"+j+".html"))));
								htmlLineIn2 = null;
								while ((htmlLineIn2 = br2.readLine()) != null) {
									thumbHTML += sr.processString(htmlLineIn2, false)+"\n";
								}
								br2.close();
								ps.println(htmlLineIn.replaceAll("@@thumb"+j+"(?!\\d)",Matcher.quoteReplacement(thumbHTML)));
							}//if @@thumbN is in the string
						}//for(int j <100)
					}//while(i.hasNext())
				}//else
				}//while ((htmlLineIn = br.readLine()) != null)
				br.close();
				ps.close();
				
				//Repeat process for each of index0 to index99 that exists in the template
				for (int j = 0; j < 100; j++) {
					File indexFile = new File(templateDir.getPath()+"/index"+j+".html");
					if (indexFile.exists()) {
						br = new  BufferedReader(new InputStreamReader(new FileInputStream(indexFile)));
						outFileName = outputDir.getPath() + "/index"+j+".html";
						ps = new PrintStream(new FileOutputStream(new File(outFileName)));
									
						htmlLineIn = null;
						
						while ((htmlLineIn = br.readLine()) != null) {
							if (htmlLineIn.indexOf("@@thumb")==-1) {	//Just process this line normally
								ps.println(sr.processString(htmlLineIn, false));
							}//if
							else {
								//must check thumb##, and check this against sucessful images so far.
								i = waypoints.iterator();
								sr.setNumSuccess(0);
								while (i.hasNext()) {
									OziWaypoint currentPoint = i.next();
									if (!meetsFilterConditions(currentPoint)) {continue;}
									sr.setOziWaypoint(currentPoint);
									sr.incrementNumSuccess();
									BufferedImage tmpbi =
										ImageIO.read(new File(outputDir.getPath() + sr.processString(
													"/images/@@fnmx_small.jpg", false)));
									imgThmHeight = tmpbi.getHeight();
									imgThmWidth = tmpbi.getWidth();
									sr.setThumbHeight(imgThmHeight);
									sr.setThumbWidth(imgThmWidth);
									BufferedReader br2;
									String htmlLineIn2;
									
									if (htmlLineIn.indexOf("@@thumbs")>=0) { //use the default html code
										String thumbHTML = "";
										br2 = new BufferedReader(new InputStreamReader(
												new FileInputStream(new File(templateDir.getPath()+"/thumb.html"))));
										htmlLineIn2 = null;
										while ((htmlLineIn2 = br2.readLine()) != null) {
											thumbHTML += sr.processString(htmlLineIn2, false)+"\n";
										}
										br2.close();
										ps.println(htmlLineIn.replaceAll("@@thumbs",Matcher.quoteReplacement(thumbHTML)));
									}//if @@thumbs is included
									
									for (int k = 0; k<100; k++) {
										if (htmlLineIn.matches(".*@@thumb"+k+"(?!\\d).*")) {
											String thumbHTML = "";
											br2 = new BufferedReader(new InputStreamReader(
													new FileInputStream(new File(templateDir.getPath()+"/thumb"+k+".html"))));
											htmlLineIn2 = null;
											while ((htmlLineIn2 = br2.readLine()) != null) {
												thumbHTML += sr.processString(htmlLineIn2, false)+"\n";
											}
											br2.close();
											ps.println(htmlLineIn.replaceAll("@@thumb"+k+"(?!\\d)",Matcher.quoteReplacement(thumbHTML)));
										}//if @@thumbN is in the string
									}//for(int k <100)
								}//while(i.hasNext())
							}//else
						}//while ((htmlLineIn = br.readLine()) != null)
						br.close();
						ps.close();	
					} //if indexFile exists
				}//for 0 to 99
		}//try
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Something wrong generating html");
			progressMonitor.close();
			return false;
		}//catch
		// A cancel stops the loops early and returns false, so run() does not offer to open a
		// partial result.
		if (progressMonitor.isCanceled()) {
			System.out.println("HTML Generation Cancelled!");
			progressMonitor.close();
			return false;
		}
		progressMonitor.close();
		return true;
	}//createHTMLOutput()

	/**
	 * Returns the pixel equivalent from the current Ozi map
	 * @param lat Latitude of point
	 * @param lon Longitude of point
	 * @return a point with pixel x,y equivalents on the Ozi map.
	 */
	public Point getPointXY(double lat, double lon) {
		LatLon ll = null;

		// Pixel lookup is done in WGS 84. Points in any other datum are converted first. If
		// VelreLia is not running, the unconverted coordinates are used.
		if (!datum.equalsIgnoreCase("WGS 84")) {
			try {
				ll = new LatLon(datum,lat, lon);
				if (OziAPI.findOzi()) {
					ll = (LatLon) OziAPI.convertPositionToDatum(ll, "WGS 84");
				} else System.out.println(
					"Datum was not converted to WGS 84 for pixel positions - VelreLia must be running!");				
				lat = ll.getLat();
				lon = ll.getLon();
			} catch (OziException e) {e.printStackTrace();}
		}

		Point pixXY = null;
		try {
			// (-1,-1) is returned when VelreLia is not running or the lookup fails. The crop
			// bounds ignore any coordinate that is not above zero, so such points do not shift the
			// crop.
			pixXY = new Point(-1,-1);
			if (OziAPI.findOzi()) {
				pixXY = OziAPI.getPixelXY(new LatLon(lat,lon));
			} else 
				System.out.println(
					"The point x,y position on the map was not determined - VelreLia must be running!");
		}//try
		catch (OziException e) { 
			e.printStackTrace();
			System.out.println(
				"The point x,y position on the map was not determined - VelreLia must be running!");
		}//catch
		
		return pixXY;
	}//getPointXY()

	/**
	 * Checks to see if OziWaypoint meets filter conditions
	 * @param point OziWaypoint point to be tested
	 * @return True if waypoint meets filter conditions, else false
	 */
	public boolean meetsFilterConditions(OziWaypoint point) {
		if (Boolean.valueOf(
				QualaVoMain.properties.getProperty("filterbydate"))) {
			// The filter reads the stored properties, not the text fields, so it reflects the last
			// Apply. The bounds are inclusive: a time equal to from or to passes, as does a point
			// exactly at dist.
			long from = Long.parseLong(
							QualaVoMain.properties.getProperty("filterdatefrom"));
			long to = Long.parseLong(
							QualaVoMain.properties.getProperty("filterdateto"));
			long time = ImageDateReader.millisSince1970(point.date).getTime();
			if ((time <from)) return false;
			if ((time >to)) return false;
		}//if filterbydate
		if (Boolean.valueOf(
				QualaVoMain.properties.getProperty("filterbyloc"))) {
			double lat = Double.parseDouble(
							QualaVoMain.properties.getProperty("filterlat"));
			double lon = Double.parseDouble(
							QualaVoMain.properties.getProperty("filterlong"));
			double dist = Double.parseDouble(
							QualaVoMain.properties.getProperty("filterdist"));
			if (point.distanceFrom(lat, lon)>dist) return false;
		}//if filterbyloc
		return true;
	}//meetsFilterConditions()

	/**
	 * Commands are matched without regard to case. "previous" is ignored on group 1, and "next" is
	 * ignored on the last group.
	 */
	public void actionPerformed(ActionEvent ae) {
		// Next/Previous Buttons
		if (ae.getActionCommand().equalsIgnoreCase("previous")
				&& (groupNum > 1)) {
			groupNum--;
			ThumbnailButton.queue.clear();// clear the queue of current thumbs to display
			areaScrollPane.setViewportView(initWaypointButtonPanel());
			repaint();
		} //if hit previous
		if (ae.getActionCommand().equalsIgnoreCase("next")) {
			int numDisp = Integer.parseInt(
				QualaVoMain.properties.getProperty("browseNumImg"));
			int maxGroup = (int) Math.ceil((double) numDisplayed / numDisp);
			if (groupNum < maxGroup) {
				groupNum++;
				ThumbnailButton.queue.clear();// clear the queue of current thumbs to display
				areaScrollPane.setViewportView(initWaypointButtonPanel());
				repaint();
			}
		}//if (hit next

		//Enabling time fields if checked
		if (ae.getActionCommand().equalsIgnoreCase("filterbydate")) {
			JCheckBox filterDateCheck = (JCheckBox) ae.getSource();
			fromDateField.setEnabled(filterDateCheck.isSelected());
			fromTimeField.setEnabled(filterDateCheck.isSelected());
			toDateField.setEnabled(filterDateCheck.isSelected());
			toTimeField.setEnabled(filterDateCheck.isSelected());
		}

		//Enabling Location fields if checked
		if (ae.getActionCommand().equalsIgnoreCase("filterbyloc")) {
			JCheckBox filterLocCheck = (JCheckBox) ae.getSource();
			inDist.setEnabled(filterLocCheck.isSelected());
			fromLatDeg.setEnabled(filterLocCheck.isSelected());
			fromLatMin.setEnabled(filterLocCheck.isSelected());
			fromLatSec.setEnabled(filterLocCheck.isSelected());
			fromLongDeg.setEnabled(filterLocCheck.isSelected());
			fromLongMin.setEnabled(filterLocCheck.isSelected());
			fromLongSec.setEnabled(filterLocCheck.isSelected());
		}

		//Reloading wpFile
		if (ae.getActionCommand().equalsIgnoreCase("filechanged")) {
			fileChanged(false);
		}

		if (ae.getActionCommand().equalsIgnoreCase("apply")) {
			// Fields are written to the properties and then read back, so they show the stored
			// values. A bad date leaves the old times, and an unreadable distance shows as the
			// 1000 default.
			setTimes();
			setDist();
			updateTimes();
			updateDist();
			// A new filter changes which waypoints match, so paging restarts at the first group.
			groupNum = 1; //revert to first group
			ThumbnailButton.queue.clear();// clear the queue of current thumbs to display
			areaScrollPane.setViewportView(initWaypointButtonPanel());
			repaint();
		}

		if (ae.getActionCommand().equalsIgnoreCase("genhtml")) {
			// HTML generation runs on its own thread via run(), keeping the window responsive
			// while the progress monitor updates.
			new Thread(this, "PhotoWaypoint GUI Thread").start();
		}

		if (ae.getActionCommand().equalsIgnoreCase("genKMZ")) {
			File templateDir = 
				new File(System.getProperty("user.dir") + "/kmltemplates/" + kmlTemplateSpinner.getValue());
			// The chosen KML template is stored so that initKMZPanel preselects it next time.
			QualaVoMain.properties.setProperty("kmltemp", kmlTemplateSpinner.getValue().toString());
			File kmzFile = new File(QualaVoMain.properties.getProperty("kmz_file"));
			GoogleEarthOutput geo = new GoogleEarthOutput(
				waypoints, this, templateDir, kmzFile);
			new Thread(geo, "KMZ Generation Thread").start();
		}
	}

	/**
	 * Reads an VelreLia waypoint file into memory
	 *
	 * @param wptFile File pointing to the waypoint file
	 */
	public void readWaypointFile(File wptFile) {
		// The set is replaced before the file is opened. An open or read failure therefore leaves
		// an empty or partial set rather than the previous file's waypoints, and datum keeps its
		// old value.
		waypoints = new TreeSet<OziWaypoint>();
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new InputStreamReader(
						new FileInputStream(wptFile)));
		}
		catch (Exception e) {
			System.out.println("Something wrong with waypoint file "+wptFile.getPath());
			e.printStackTrace(); return;
		}
		
		int linecount = 0;
		boolean reading = true;
		String line;
		while (reading) {
			linecount++;
			line = "";
			try {line = br.readLine();}
			catch (Exception e) {
				System.out.println("Something wrong with waypoint file "+wptFile.getPath());
				e.printStackTrace(); return;
			}
			
			if (line == null) {
				reading = false;
				continue;	
			}//if
			
			// Line 2 of the waypoint file is kept as the datum name. Lines 1, 3 and 4 are ignored,
			// and every line from 5 on is parsed as a waypoint.
			if (linecount == 2) datum = line;
			
			if (linecount >= 5) {
				// A line that fails to parse is logged and skipped, so one bad waypoint does not
				// stop the rest. Waypoints that compare equal in the TreeSet collapse to one, and
				// all later passes see them in the set's order.
				try {waypoints.add(new OziWaypoint(line));}
				catch (Exception e) {
					System.out.println("Something wrong with waypoint in file "+wptFile.getPath());
					e.printStackTrace();
				}
			}//if linecount >4
		}//while reading
		try {br.close();} catch (Exception e) {}
	} //readWaypointFile()


	public void run() {
		// Generating HTML
		File templateDir = 
			new File(System.getProperty("user.dir") + "/htmltemplates/" + htmlTemplateSpinner.getValue());
		// The chosen template name is stored so that initHTMLPanel preselects it next time.
		QualaVoMain.properties.setProperty("htmltemp", htmlTemplateSpinner.getValue().toString());
		File outputDir = 
			new File(QualaVoMain.properties.getProperty("htmloutputdir"));
		if (createHTMLOutput(templateDir, outputDir)) {
			System.out.println("Success creating HTML");
			int selection = 
				JOptionPane.showConfirmDialog(this,
                        "Success Creating HTML - Do you want to view the output?",          // message
                        "View Output",                 // title
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
			if (selection == JOptionPane.YES_OPTION) {
				File indexFile = new File(outputDir.getPath() + "/index.html");
				BrowserControl.displayURL("file://" + indexFile.getPath());
			}
		}//if createHTMLOutput
		else System.out.println("Failure creating HTML");
	} //run()

	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * The window is only hidden, so showGUI can show it again with its state kept.
	 */
	public void windowClosing(WindowEvent e) {
		this.setVisible(false);
	}// windowClosing
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}

	public static void main(String[] args) {
		PhotoWaypointGUI pw = new PhotoWaypointGUI();
		pw.readWaypointFile(
			new File("C:\\Documents and Settings\\user\\Desktop\\test.wpt"));
	}//main()

}// PhotoWaypointGUI
