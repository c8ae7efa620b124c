package qualavo;

import com.velrelia.OziAPI;
import com.velrelia.OziException;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import qualavo.util.PropertiesGUI;
import qualavo.util.PropertiesGUIField;
import qualavo.util.PropertiesTableGUI;

/**
 * This class is used to start the Ozi Photo Tool GUI.  It also stores the
 * properties of QualaVoTool and registration status of the user.
 */
public class QualaVoMain
{
	/**
	 * the properties of the tool
	 */
	public static Properties properties;
	
	/**
	 * the properties of the output file
	 */
	public static Properties outputProperties;
	
	/**
	 * the properties of the map feature
	 */
	public static Properties mapFeatureProperties;
	
	/**
	 * the properties of the watermark generator
	 */
	public static Properties watermarkProperties;
	
	/**
	 * the registration properties
	 */
	public static Properties regProperties;
	
	/**
	 * the Custom String Replacement Properties
	 */
	public static Properties customStringProperties;
	
	/**
	 * the destination for ordinary output
	 */
	public static PrintStream out = System.out;
	
	/**
	 * the destination for error output
	 */
	public static PrintStream err = System.err;
	
	/**
	 * the QualaVoTool implementation
	 */
	public static QualaVoTool tool;
	
	/**
	 * is the tool registered?
	 */
	public static boolean registered;
	
	/**
	 * should we display a GUI?
	 */
	public static boolean gui;
	
	/**
	 * This runs before main, so every Properties object exists, possibly empty, before any method
	 * reads it. A missing ini file only prints a stack trace.
	 */
	static
	{
		loadProperties();
		gui = true;
	}
	
	public static void main(String[] args)
	{
		System.out.println("Starting VelreLia ....");
		// check the java version
		if (!JavaVersionCheck.checkMin(1.4))
		{
			JOptionPane.showMessageDialog(new JFrame(),
					"You do not seem to have a Java version 1.4 or later\n"
							+ "Most features of QualaVoTool will probably not work\n"
							+ "Either download an updated version from http://java.sun.com\n"
							+ "or use the complete install that includes a compatible Java Virtual Machine",
					"QualaVoTool Warning", JOptionPane.ERROR_MESSAGE);
		}
		// The locale is fixed to US so that number and date formatting does not depend on the
		// user's regional settings.
		Locale.setDefault(Locale.US);
		/**
		 * set up the default properties, including those needed on the first run
		 */
		checkFirstRun();
		// Registration values are moved into regProperties before checkSerial reads them.
		checkOldRegProperties();
		/*
		 * Here we check to see that the user has changed the time on their computer, which may change their UTC time offset
		 * If a change has been made then we can adjust the camera offset property accordingly
		 */
		checkUpdateUTCOffset();
		
		/**
		 * here we check to see if the QualaVoTool is registered
		 */
		registered = checkSerial(regProperties.getProperty("regname"), regProperties.getProperty("regcode"));
		tool = new QualaVoTool();

		/**
		 * load the tracks from the last time the tool was run
		 */
		File f = new File(System.getProperty("user.dir") + "/inihelp/savedTracks.opt");
		if (f.exists())
		{
			loadTracksToTool(tool, f);
		}
		/**
		 * load the images from the last time the tool was run
		 */
		f = new File(System.getProperty("user.dir") + "/inihelp/savedImages.opt");
		if (f.exists())
		{
			loadImagesToTool(tool, f);
		}
		/**
		 * load other files from the last time the tool was run
		 */
		f = new File(System.getProperty("user.dir") + "/inihelp/savedOther.opt");
		if (f.exists())
		{
			loadOtherToTool(tool, f);
		}
		
		//Starts a normal GUI
		if(!(args.length > 0))
		{
			new SplashPanel(new File(System.getProperty("user.dir") + "/inihelp/splash.jpg"), tool);
		}

		/**
		 * here if a 'g' is given at the command line this means that an output file
		 * should be generated without issuing a GUI
		 */
		else if (args[0].equals("g"))
		{
			// Clearing the gui flag marks this as a run without windows for code that checks it.
			gui = false;
			File file1 = null, file2 = null, file3 = null;
			// Boolean.valueOf gives false for a missing or unrecognised value. With that, the
			// matching output file stays null.
			boolean gw = Boolean.valueOf(properties.getProperty("generate_waypoint")).booleanValue();
			boolean gm = Boolean.valueOf(properties.getProperty("generate_mapfeature")).booleanValue();
			/**
			 * get the file names from the properties file
			 */
			if (gw)
			{
				file1 = new File(properties.getProperty("waypoint_file"));
			}
			if (gm)
			{
				file2 = new File(properties.getProperty("input_map_file"));
				file3 = new File(properties.getProperty("output_map_file"));
			}
			/**
			 * get VelreLia started if desired
			 */
			if (Boolean.valueOf(properties.getProperty("openozi")).booleanValue())
			{
				QualaVoGUI.openOzi();

			}
			/**
			 * generate the output
			 */
			boolean success = tool.generate(file1, file2, file3);
	
			boolean loadWaypoints = Boolean.valueOf(
					properties.getProperty("loadwptozi")).booleanValue();
			boolean loadMapFeatures = Boolean.valueOf(properties.getProperty("loadmfozi")).booleanValue();
			boolean loadTracks = Boolean.valueOf(properties.getProperty("loadtracks")).booleanValue();
			/**
			 * if the output was generated successfully
			 */
			if (success)
			{
				/**
				 * load the embedded map feature into VelreLia if desired
				 */
				File file = new File(properties.getProperty("output_map_file"));
				// The file is handed over only if it exists and has the extension VelreLia
				// expects for that kind of file. A failure in one load is printed and the others
				// still run.
				if ((loadMapFeatures) && (file.exists()) && (file.getPath().endsWith(".map")))
				{
					try
					{
						OziAPI.loadMap(file.getPath());
	
					}
					catch (OziException e)
					{
						e.printStackTrace();
					}
	
				}
				file = new File(properties.getProperty("waypoint_file"));
				/**
				 * load the waypoints file into VelreLia if desired
				 */
				if ((loadWaypoints) && (file.exists()) && (file.getPath().endsWith(".wpt")))
				{
					try
					{
						OziAPI.loadWaypointfile(file.getPath());
	
					}
					catch (OziException e)
					{
						e.printStackTrace();
					}
				}
				/**
				 * load the tracks files into VelreLia if desired
				 */
				if (loadTracks)
				{
					LinkedList list = tool.getTrackFiles();

					for (int j = 0; j < list.size(); j++)
					{
						/**
						 * we can only handle so many track files
						 */
						if (j >= 75)
						{
							System.out.println("Can only load 75 tracks files to VelreLia");
							return;
						}
						file = (File) list.get(j);
						try
						{
							/**
							 * give the track file to VelreLia
							 */
							OziAPI.loadTrackFile(j + 1, file.getPath());

						}
						catch (OziException e)
						{
							e.printStackTrace();
						}
	
					}
	
				}
	
			}

		}

	}
	
	/**
	 * this method shows a GUI for the waypoint file properties
	 */
	public static void showWaypointProperties(Frame parent, boolean modal)
	{
		PropertiesGUI pgui = new PropertiesGUI(parent, "Waypoint File Properties", modal);
		/**
		 * Waypoint file properties GUI
		 */
		PropertiesGUIField nameField;
		nameField = new PropertiesGUIField(outputProperties, "Header1",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Header2",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Header3",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Header4",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Number",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Name",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Latitude",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Longitude",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Date",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Symbol",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Status",
				0);
		pgui.addPropertiesGUIField(nameField);
		
		// The order of these choices may matter, because the field can store a position in the
		// list rather than the text.
		String[] s = new String[]{"Number Only",
	              "Name Only",
	              "Number with Name",
	              "Name with Dot",
	              "Name with Symbol",
	              "Symbol Only",
	              "Comment with Symbol",
	              "Man Overboard",
	              "Marker"};
		
		nameField = new PropertiesGUIField(outputProperties, 
	              "MapDisplayFormat",
	              4,
	              s);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "ForegroundColor",
				3);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "BackgroundColor",
				3);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Description",
				0);
		pgui.addPropertiesGUIField(nameField);

		s = new String[]{"Bottom", "Top", "Left", "Right"};

		nameField = new PropertiesGUIField(outputProperties,
				"PointerDirection",
				4, s);
		pgui.addPropertiesGUIField(nameField);

		s = new String[]{"Name with Symbol", "Symbol Only",
	              "Comment with Symbol"};

		nameField = new PropertiesGUIField(outputProperties,
				"GarminDisplayFormat",
				4, s);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties,
				"ProximityDistance",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Altitude",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "FontSize",
				0);
		pgui.addPropertiesGUIField(nameField);

		s = new String[]{"Normal", "Bold"};

		nameField = new PropertiesGUIField(outputProperties, "FontStyle",
				4, s);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "SymbolSize",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties,
				"ProximitySymbolPosition",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "ProximityTime",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties, "Proximity",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties,
				"FileAttachmentName",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties,
				"ProximityFileAttachmentName",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(outputProperties,
				"ProximitySymbolName",
				0);
		pgui.addPropertiesGUIField(nameField);

		pgui.buildGUI();
		pgui.setVisible(true);


	}
	/**
	 * show the MapFeature Properties GUI
	 */
	public static void showMapFeatureProperties(Frame parent, boolean modal)
	{
		/**
		 * MapFeature properties GUI
		 */
		PropertiesGUI pgui = new PropertiesGUI(parent,
				"Embedded Map Feature Properties", modal);

		PropertiesGUIField nameField;
		nameField = new PropertiesGUIField(mapFeatureProperties,
				"MapFeatureName",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties, "Latitude",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties, "Longitude",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties,
				"CreateWayPoint",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties, "Symbol",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties, "ForeColor",
				3);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties, "BackColor",
				3);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties, "Comment",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties,
				"FileAttachment",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(mapFeatureProperties,
				"WayPointName",
				0);
		pgui.addPropertiesGUIField(nameField);

		pgui.buildGUI();
		pgui.setVisible(true);


	}
	/**
	 * show the general Properties GUI
	 */
	public static void showGeneralProperties(Frame parent, boolean modal)
	{
		PropertiesGUI pgui = new PropertiesGUI(parent, "General Properties", modal);
		/**
		 * General properties GUI
		 */
		PropertiesGUIField nameField;
		nameField = new PropertiesGUIField(properties, "open_delay",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "timedelta",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "imageexifdate",
				12);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "internal_preview",
				12);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "sMajorAxis",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "invFlat",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "falseEast",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "falseNorth",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "centScaleFact",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "zoneWidth",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "zoneOneMeridian",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "browserString",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "earthRadius",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "bearingOffset",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "speedFactor",
				1);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "thumbSize",
				2);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "save_html_map",
				12);
		pgui.addPropertiesGUIField(nameField);

		
		nameField = new PropertiesGUIField(properties, "crop_html_map",
				12);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "crop_html_map_X",
				2);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "crop_html_map_Y",
				2);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "html_map_name",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "browseNumImg",
				2);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(watermarkProperties, "altConvFactor",
				1);
		pgui.addPropertiesGUIField(nameField);
    
		nameField = new PropertiesGUIField(watermarkProperties, "dateString",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "embedThumbnail",
				12);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "wptStringRepChar",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "htmlStringRepChar",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "useEmbedGPSCoord",
				12);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "EmbedGPSDatum",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "resizeImageSize",
				2);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "mapZoomFactor",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(properties, "batchExecWaitMillis",
				2);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "offsetNum",
				2);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "resetOffsetNum",
				12);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "kmzFullImageCopy",
				12);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "kmzThumbImageCopy",
				12);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "replaceComma",
				12);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "replaceCommaString",
				0);
		pgui.addPropertiesGUIField(nameField);
		
		nameField = new PropertiesGUIField(properties, "exifutils_other_date",
				12);
		pgui.addPropertiesGUIField(nameField);
    
		pgui.buildGUI();
		pgui.setVisible(true);
    
	}
	/**
	 * show the WatermarkProperties Properties GUI
	 */
	public static void showWatermarkProperties(Frame parent, boolean modal)
	{
		/**
		 * Watermark create properties GUI
		 */
		PropertiesGUI pgui = new PropertiesGUI(parent, "Watermark Properties", modal);

		PropertiesGUIField nameField;
		nameField = new PropertiesGUIField(watermarkProperties, "locy",
				2);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "locx",
				2);
		pgui.addPropertiesGUIField(nameField);

		String[] s = new String[]{"Top", "Bottom", "Center"};
		nameField = new PropertiesGUIField(watermarkProperties,
				"verticalAlign",
				4, s);
		pgui.addPropertiesGUIField(nameField);
		s = new String[]{"Left", "Right", "Center"};
		nameField = new PropertiesGUIField(watermarkProperties,
				"horizontalAlign",
				4, s);
		pgui.addPropertiesGUIField(nameField);

		nameField = new PropertiesGUIField(watermarkProperties,
				"drawBackground",
				12);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "backsizex",
				2);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "backsizey",
				2);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "backColor",
				13);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "backAlpha",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "arc",
				2);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "text",
				0);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "drawText",
				12);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "textx",
				2);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "texty",
				2);
		pgui.addPropertiesGUIField(nameField);
		// offer the font families installed on this system
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Fonts are offered from those installed on this machine, so a saved name may not appear
		// in the list on another machine.
		s = ge.getAvailableFontFamilyNames();
		nameField = new PropertiesGUIField(watermarkProperties, "textFontName",
				7, s);
		pgui.addPropertiesGUIField(nameField);

		s = new String[]{"Plain", "Bold", "Italic", "Bold/Italic"};
		nameField = new PropertiesGUIField(watermarkProperties,
				"textFontStyle",
				4, s);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "textFontSize",
				2);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "textColor",
				13);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "textAlpha",
				1);
		pgui.addPropertiesGUIField(nameField);
		nameField = new PropertiesGUIField(watermarkProperties, "jpgCompression",
				1);
		pgui.addPropertiesGUIField(nameField);

		pgui.buildGUI();
		pgui.setVisible(true);

	}

	/**
	 * show the Table of Custom String Properties GUI
	 */
	public static void showCustomStringProperties(Frame parent, boolean modal)
	{
		// The table edits customStringProperties directly. Changes reach disk only when
		// storeProperties runs.
		PropertiesTableGUI pgui = new PropertiesTableGUI(parent, "Custom String Replacement Codes", modal, customStringProperties);
		pgui.setVisible(true);
	}
	
	/**
	 * this method tells the QualaVoTool what directories to use for output and input if the tool has not been run before
	 */
	public static void checkFirstRun()
	{
		/**
		 * if this is the first time the tool is being run then we need to tell the properties
		 * what directory to use to save the output
		 */
		if (Boolean.valueOf(properties.getProperty("firstrun")).booleanValue())
		{
			properties.setProperty("outputdir", System.getProperty("user.dir") + "/output");
			properties.setProperty("trackdir", System.getProperty("user.dir") + "/testdata");
			properties.setProperty("imagedir", System.getProperty("user.dir") + "/testdata");
			properties.setProperty("otherdir", System.getProperty("user.dir") + "/testdata");
			properties.setProperty("htmloutputdir",
					System.getProperty("user.dir") + "/output/html");
			
			properties.setProperty("waypoint_file",
					System.getProperty("user.dir") + "/output/out.wpt");
			properties.setProperty("watermarkpath", System.getProperty("user.dir") + "/output");
			
			properties.setProperty("batch_exec_path", System.getProperty("user.dir") + "/util/exifeditbatch.txt");
			/*
			 * Get the computer's UTC offset and set that as the default camera offset and raw_computer_offset
			 */
			Calendar cal=Calendar.getInstance();
			// This is the computer's total UTC offset in milliseconds, DST included. It seeds both
			// the camera offset and the recorded computer offset, so no offset prompt appears on
			// the first run.
			int off=cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET);
			properties.setProperty("camera_utc_offset", "" + off);
			// firstrun is cleared in memory here. It persists only when storeProperties runs.
			properties.setProperty("firstrun", "false");
			properties.setProperty("raw_computer_offset", "" + off);
		}
		// Each key below is filled only when it is absent, so values the user chose survive. This
		// also adds settings that older properties files lack.
		if (!properties.containsKey("crop_html_map"))
		{
			properties.setProperty("crop_html_map", "true");
		}
		if (!properties.containsKey("crop_html_map_X"))
		{
			properties.setProperty("crop_html_map_X", "100");
		}
		if (!properties.containsKey("crop_html_map_Y"))
		{
			properties.setProperty("crop_html_map_Y", "100");
		}
		if (!properties.containsKey("otherdir"))
		{
			properties.setProperty("otherdir", System.getProperty("user.dir") + "/testdata");
		}
		if(!properties.containsKey("wptStringRepChar"))
		{
			properties.setProperty("wptStringRepChar", "&");
		}
		if(!properties.containsKey("htmlStringRepChar"))
		{
			properties.setProperty("htmlStringRepChar", "@@");
		}
		if(!properties.containsKey("useEmbedGPSCoord"))
		{
			properties.setProperty("useEmbedGPSCoord", "false");
		}
		if(!properties.containsKey("EmbedGPSDatum"))
		{
			properties.setProperty("EmbedGPSDatum", "WGS 84");
		}
		if(!properties.containsKey("resizeImage"))
		{
			properties.setProperty("resizeImage", "false");
		}
		if(!properties.containsKey("resizeImageSize"))
		{
			properties.setProperty("resizeImageSize", "640");
		}
		if(!properties.containsKey("propTableGUIloc"))
		{
			properties.setProperty("propTableGUIloc", "320 512 535 236");
		}
		if(!properties.containsKey("mapZoomFactor"))
		{
			properties.setProperty("mapZoomFactor", "1.0");
		}
		
		if(!properties.containsKey("batchExecWaitMillis"))
		{
			properties.setProperty("batchExecWaitMillis", "8000");
		}
		
		if(!properties.containsKey("offsetNum"))
		{
			properties.setProperty("offsetNum", "0");
		}
		if(!properties.containsKey("resetOffsetNum"))
		{
			properties.setProperty("resetOffsetNum", "true");
		}
		if(!properties.containsKey("kmzFullImageCopy"))
		{
			properties.setProperty("kmzFullImageCopy", "false");
		}
		if(!properties.containsKey("kmzThumbImageCopy"))
		{
			properties.setProperty("kmzThumbImageCopy", "true");
		}
		if(!properties.containsKey("kmz_file"))
		{
			properties.setProperty("kmz_file", System.getProperty("user.dir") + "/output/oziphototool.kmz");
		}
		if(!properties.containsKey("kmltemp"))
		{
			properties.setProperty("kmltemp", "basic");
		}
		if(!properties.containsKey("raw_computer_offset"))
		{
			properties.setProperty("raw_computer_offset", "0");
		}
		if(!properties.containsKey("camera_utc_offset"))
		{
			properties.setProperty("camera_utc_offset", "0");
		}
		if(!properties.containsKey("replaceComma"))
		{
			properties.setProperty("replaceComma", "false");
		}
		if(!properties.containsKey("replaceCommaString"))
		{
			properties.setProperty("replaceCommaString", "");
		}
		if(!watermarkProperties.containsKey("jpgCompression"))
		{
			watermarkProperties.setProperty("jpgCompression", "0.85");
		}
		if(!properties.containsKey("run_exec_pre"))
		{
			properties.setProperty("run_exec_pre", "false");
		}
		if(!properties.containsKey("batch_exec_path_pre"))
		{
			properties.setProperty("batch_exec_path_pre", "\\util\\");
		}
		if(!properties.containsKey("exifutils_other_date"))
		{
			properties.setProperty("exifutils_other_date", "false");
		}
	}

	/**
	 * this method resets various properties so that the next QualaVoTool is run it will be
	 * like the user runs it for the first time after installing it
	 */
	public static void resetFirstRun()
	{

		properties.setProperty("outputdir", "");
		properties.setProperty("trackdir", "");
		properties.setProperty("imagedir", "");
		properties.setProperty("otherdir", "");
		properties.setProperty("htmloutputdir", "");

		properties.setProperty("waypoint_file", "");
		properties.setProperty("watermarkpath", "");
		
		properties.setProperty("batch_exec_path", "");
		
		properties.setProperty("camera_utc_offset", "");
		
		properties.setProperty("firstrun", "true");

	}

	/**
	 * this method puts the contents of the old 'properties.ini' registration values inside the new 'reg.ini' file
	 */
	public static void checkOldRegProperties()
	{
		/**
		 * we need to see that the registration properties are in the correct file
		 */
		if ((properties.containsKey("regname") && regProperties.getProperty("regname").equals("")))
		{
			regProperties.setProperty("regname", properties.getProperty("regname"));
			properties.remove("regname");

		}
		if ((properties.containsKey("regcode") && regProperties.getProperty("regcode").equals("")))
		{
			regProperties.setProperty("regcode", properties.getProperty("regcode"));
			properties.remove("regcode");

		}

	}

	/**
	 * this method saves all the properties files
	 */
	public static void storeProperties()
	{
		try (FileOutputStream fos = new FileOutputStream(new File(System.getProperty("user.dir") + "/inihelp/properties.ini")))
		{
			properties.store(fos, "Ozi Photo Properties");

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try (FileOutputStream fos = new FileOutputStream(new File(System.getProperty("user.dir") + "/inihelp/outputproperties.ini")))
		{
			outputProperties.store(fos, "Ozi Photo Output Properties");

		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}
		try (FileOutputStream fos = new FileOutputStream(new File(System.getProperty("user.dir") + "/inihelp/mapfeatureproperties.ini")))
		{
			mapFeatureProperties.store(fos, "Ozi Photo MapFeature Properties");

		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		try (FileOutputStream fos = new FileOutputStream(new File(System.getProperty("user.dir") + "/inihelp/watermarkproperties.ini")))
		{
			watermarkProperties.store(fos, "Ozi Photo WaterMark Properties");

		}
		catch (IOException e4)
		{
			e4.printStackTrace();
		}
		try
		{
			regProperties.store(new FileOutputStream(new File(System.getProperty("user.dir") + "/inihelp/reg.ini")), "Ozi Photo Registration Properties");

		}
		catch (IOException e3)
		{
			e3.printStackTrace();
		}
		
		try (FileOutputStream fos = new FileOutputStream(new File(System.getProperty("user.dir") + "/inihelp/customstring.ini")))
		{
			customStringProperties.store(fos, "Custom String Properties");
		}
		catch (IOException e3)
		{
			e3.printStackTrace();
		}

	}

	/**
	 * this method stores the properties of the tool and exits
	 */
	public static void storePropertiesAndExit(int exitstatus)
	{
		// Output is pointed back at the original console streams before saving, so messages
		// printed during shutdown go to the console.
		System.setOut(out);
		System.setErr(err);
		storeProperties();
		File f = new File(System.getProperty("user.dir") + "/inihelp/savedTracks.opt");
		// save the current tracks in the tool
		saveTracksToFile(tool, f);
		f = new File(System.getProperty("user.dir") + "/inihelp/savedImages.opt");
		// save the current images in the tool
		saveImagesToFile(tool, f);
		f = new File(System.getProperty("user.dir") + "/inihelp/savedOther.opt");
		// save the current other files in the tool
		saveOtherToFile(tool, f);
		// Properties are stored before the lists so that settings survive even if list saving
		// fails.
		System.exit(exitstatus);

	}

	/**
	 * this method loads the tracks from file and associates them with the given tool
	 */
	public static void loadTracksToTool(QualaVoTool t, File f)
	{
		/**
		 * add the tracks to the tool
		 */
		try
		{
			BufferedReader r = new BufferedReader(new FileReader(f));
			String s;
			while ((s = r.readLine()) != null)
			{
				t.addTrackFile(new File(s));
			}
			r.close();

		}
		catch (Exception e)
		{}

	}

	/**
	 * this method saves the tracks from the given tool to file
	 */
	public static void saveTracksToFile(QualaVoTool t, File f)
	{
		LinkedList list = t.getTrackFiles();
		Iterator itr = list.iterator();
		/**
		 * save the tracks to the file
		 */
		try
		{
			// The saved list is one path per line, the format the matching load method reads back.
			// Exceptions are ignored, so a failed write leaves a partial file or none.
			PrintStream out = new PrintStream(new FileOutputStream(f));
			while (itr.hasNext())
			{
				f = (File) itr.next();
				out.println(f.getPath());
			}
			out.close();

		}
		catch (Exception e)
		{}

	}

	/**
	 * this method loads the images from file and associates them with the given tool
	 */
	public static void loadImagesToTool(QualaVoTool t, File f)
	{
		/**
		 * add the files to the tool
		 */
		try
		{
			BufferedReader r = new BufferedReader(new FileReader(f));
			String s;
			while ((s = r.readLine()) != null)
			{
				t.addImageFile(new File(s));
			}
			r.close();

		}
		catch (Exception e)
		{}

	}

	/**
	 * this method loads the other files from file and associates them with the given tool
	 */
	public static void loadOtherToTool(QualaVoTool t, File f)
	{
		/**
		 * add the files to the tool
		 */
		try
		{
			BufferedReader r = new BufferedReader(new FileReader(f));
			String s;
			while ((s = r.readLine()) != null)
			{
				t.addOtherFile(new File(s));
			}
			r.close();

		}
		catch (Exception e)
		{}

	}
	/**
	 * this method saves the images from the given tool to file
	 */
	public static void saveImagesToFile(QualaVoTool t, File f)
	{
		Iterator itr = t.getImageFiles().iterator();
		/**
		 * save the images to the file
		 */
		try
		{
			PrintStream out = new PrintStream(new FileOutputStream(f));
			while (itr.hasNext())
			{
				f = (File) itr.next();
				out.println(f.getPath());
			}
			out.close();

		}
		catch (Exception e)
		{}

	}

	/**
	 * this method saves the other files from the given tool to file
	 */
	public static void saveOtherToFile(QualaVoTool t, File f)
	{
		Iterator itr = t.getOtherFiles().iterator();
		/**
		 * save the other files to the file
		 */
		try
		{
			PrintStream out = new PrintStream(new FileOutputStream(f));
			while (itr.hasNext())
			{
				f = (File) itr.next();
				out.println(f.getPath());
			}
			out.close();

		}
		catch (Exception e)
		{}

	}


	/**
	 * this method loads all the properties files
	 */
	public static void loadProperties()
	{
		properties = new Properties();
		try (FileInputStream fis = new FileInputStream(new File(System.getProperty("user.dir") + "/inihelp/properties.ini")))
		{
			properties.load(fis);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		outputProperties = new Properties();
		try (FileInputStream fis = new FileInputStream(new File(System.getProperty("user.dir") + "/inihelp/outputproperties.ini")))
		{
			outputProperties.load(fis);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		mapFeatureProperties = new Properties();
		try (FileInputStream fis = new FileInputStream(new File(System.getProperty("user.dir") + "/inihelp/mapfeatureproperties.ini")))
		{
			mapFeatureProperties.load(fis);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		watermarkProperties = new Properties();
		try (FileInputStream fis = new FileInputStream(new File(System.getProperty("user.dir") + "/inihelp/watermarkproperties.ini")))
		{
			watermarkProperties.load(fis);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		regProperties = new Properties();
		try
		{
			regProperties.load(new FileInputStream(new File(System.getProperty("user.dir") + "/inihelp/reg.ini")));

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		customStringProperties = new Properties();
		File f = new File(System.getProperty("user.dir") + "/inihelp/customstring.ini");
		// customstring.ini is optional. Without it the custom string table starts empty and no
		// stack trace is printed.
		if(f.exists()) // load properties file if it exists
		{
		try (FileInputStream fis = new FileInputStream(f))
		{
			customStringProperties.load(fis);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		}
	}
	
	/*
	 * This method checks the computer's current UTC and if it doesn't match the value in properties for the previous run and it hasn't changed the 
	 * camera offset value than it prompts the user to ask if they want to change the settings in the QualaVoTool too.
	 */
	public static boolean checkUpdateUTCOffset()
	{
		System.out.println("Checking offset");
		boolean response=false;
		Calendar cal=Calendar.getInstance();
		// Offsets are in milliseconds and include daylight saving time. For example, UTC+10 with
		// one hour of DST gives 36000000 + 3600000 = 39600000.
		int currentComputerOffset=cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET);
		// Both keys must hold integers. main runs checkFirstRun first so that a fresh install
		// already has these keys before they are parsed.
		int cameraOffset=Integer.parseInt(properties.getProperty("camera_utc_offset"));
		int rawComputerOffset=Integer.parseInt(properties.getProperty("raw_computer_offset"));
		// The user is prompted only when the camera offset still equals the offset recorded on the
		// last run and the computer's offset has since changed. If the camera offset was set by
		// hand, it is never touched here.
		if(rawComputerOffset==cameraOffset&&currentComputerOffset!=rawComputerOffset)
		{
			int choice = JOptionPane.showOptionDialog(new JFrame(), 	"Since the last time you ran VelreLia your computer's UTC Offset has changed.\n" +
															"This may be because you have entered or exited daylight savings time, or maybe \n" +
															"you have changed your computer settings.\n\n" + 
															"You old computer's offset and the offset setting in QualaVoTool for your camera\n" +
															"were set to " + QualaVoTool.timeZoneOffset(cameraOffset) + ".\n" +
															"Your new computer's time zone " +
															"offset is " + QualaVoTool.timeZoneOffset(currentComputerOffset) + ".\n\n" +
															"Do you want to change the setting for your camera's time zone offset to match the \n" +
															"setting on your computer? \n" +
															"(This is recommended if you do not know what you are doing - you can \n" +
															"always change it later in the Time Delta GUI)",
															"Change Camera Offset?", JOptionPane.YES_NO_CANCEL_OPTION,
															JOptionPane.QUESTION_MESSAGE, null,
															new Object[] {"Yes", "No", "Maybe Next Time"}, "Yes");
			// Choice 0 is "Yes". The camera offset follows the computer, and the offset below is
			// recorded again with the same value.
			if(choice==0)
			{
				properties.setProperty("raw_computer_offset", ""+(currentComputerOffset));
				properties.setProperty("camera_utc_offset", ""+(currentComputerOffset));
				response=true;
			}
			else if(choice==2)
			{
				// "Maybe Next Time": keep the old offset so the user is asked again
				return false;
			}
		}
		// Reached for "No", for a closed dialog, and when nothing changed. Recording the current
		// offset means the same change is not reported again on the next run.
		properties.setProperty("raw_computer_offset", ""+(currentComputerOffset));
		return response;
	}

	/**
	 * this method checks to see if the given registration information is correct
	 */
	public static boolean checkSerial(String name, String number)
	{

		int i, j, k;
		//  ensures that the serial number is an integer
		try
		{
			// A registration code that is null or not numeric fails here and the user counts as
			// unregistered.
			j = Integer.valueOf(number).intValue();
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		// The length check runs after parsing, so a code must both parse as an int and be 12
		// characters long.
		if (number.length() != 12)
		{
			return false;
		}
		i = 0;
		String s = name + "abcdefghijklmnopqrstuvwxyz";
		// Only the first 24 characters count. Two names that share those 24 characters give the
		// same result.
		for (k = 0; k < 24; k++)
		{
			// Java parses this as (i + s.charAt(k)) << 2, so the running total is shifted after
			// each character is added. Because the alphabet is appended to the name, charAt(k)
			// always has 24 characters to read, even for a short name.
			i = i + s.charAt(k) << 2;
		}
		// The shifts can overflow int and make i negative, so the absolute value is what gets
		// compared with the parsed number.
		if (Math.abs(i) == j)
		{
			return true;
		}
		return false;
	}
	/**
	 * this method saves all the current settings of the tool
	 */
	public static void saveConfiguration(File file, boolean reset)
	{
		/**
		 * we may want to reset the first run properties
		 */
		if (reset)
		{
			resetFirstRun();
		}
		storeProperties();
		if (!reset)
		{
			/**
			 * we need to remember the tracks and images selected in the tool
			 */
			File f = new File(System.getProperty("user.dir") + "/inihelp/savedTracks.opt");
			saveTracksToFile(tool, f);
			f = new File(System.getProperty("user.dir") + "/inihelp/savedImages.opt");
			saveImagesToFile(tool, f);
			f = new File(System.getProperty("user.dir") + "/inihelp/savedOther.opt");
			saveOtherToFile(tool, f);

		}
		
		// A reset configuration leaves out the saved track, image and other lists. Both lists
		// leave out reg.ini, so registration details never go into the archive.
		String[] files = null;
		if(reset)
			files = new String[]{"properties.ini",
			                     "outputproperties.ini",
			                     "mapfeatureproperties.ini",
			                     "watermarkproperties.ini",
								 "customstring.ini"	
								 };
		else
			files = new String[]{"properties.ini",
								 "outputproperties.ini",
								 "mapfeatureproperties.ini",
								 "watermarkproperties.ini",
								 "customstring.ini",
								 "savedTracks.opt",
								 "savedImages.opt",
								 "savedOther.opt"};

		/**
		 * we need to compress all the properties files into one zip for easy access
		 */
		try
		{
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
			zos.setLevel(Deflater.DEFAULT_COMPRESSION);
			FileInputStream fis;
			ZipEntry zentry;
			byte[] buff = new byte[18024];
			int count;
			for (int i = 0; i < files.length; i++)
			{
				System.out.println("Saving " + files[i]);
				// Every listed file must exist in inihelp. A missing one throws
				// FileNotFoundException, which ends the archive at that point and leaves the later
				// files out.
				fis = new FileInputStream(new File(System.getProperty("user.dir") + "/inihelp/" + files[i]));
				zentry = new ZipEntry(files[i]);
				zos.putNextEntry(zentry);

				// read returns -1 at end of file, so the loop stops there. A zero-byte file adds
				// an empty entry.
				while ((count = fis.read(buff)) > 0)
				{
					zos.write(buff, 0, count);

				}

				zos.closeEntry();
				fis.close();

			}
			zos.close();
			System.out.println("Configuration saved to " + file.getPath());

		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * this method loads a new configuration into the tool
	 */
	public static void loadConfiguration(File file)
	{
		System.setOut(out);
		System.setErr(err);
		/**
		 * we need to decompress the given zip file into all that is needed
		 */
		try
		{
			File home = new File(System.getProperty("user.dir") + "/inihelp/");
			ZipFile zfile = new ZipFile(file, ZipFile.OPEN_READ);
			Enumeration entries = zfile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				System.out.println("Extracting " + entry);
				File f = new File(home, name);
				// skip entries that would be written outside the inihelp directory
				if (!f.getCanonicalPath().startsWith(home.getCanonicalPath() + File.separator))
				{
					continue;
				}
				// Entries may sit in subfolders, so their parent directories are created before
				// writing.
				f.getParentFile().mkdirs();
				if (!entry.isDirectory())
				{
					BufferedInputStream in = new BufferedInputStream(zfile.getInputStream(entry));
					byte[] buff = new byte[2048];
					FileOutputStream out = new FileOutputStream(f);
					BufferedOutputStream bout = new BufferedOutputStream(out, 2048);
					int count;
					while ((count = in.read(buff, 0, 2048)) != -1)
					{
						bout.write(buff, 0, count);

					}
					bout.flush();
					bout.close();
					in.close();

				}
			}
			zfile.close();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		/**
		 * now we need to load in the properties
		 */
		loadProperties();
		checkFirstRun();
		System.out.println("Configuration loaded from " + file.getPath());
		// The lists are cleared before the saved lists are read, so paths from the current session
		// are not merged with the loaded configuration.
		tool.clearImageFiles();
		tool.clearTrackFiles();
		tool.clearOtherFiles();
		/**
		 * load the track files from file to the tool
		 */
		File f = new File(System.getProperty("user.dir") + "/inihelp/savedTracks.opt");
		if (f.exists())
		{
			loadTracksToTool(tool, f);

		}
		/**
		 * load the image files from file to the tool
		 */
		f = new File(System.getProperty("user.dir") + "/inihelp/savedImages.opt");
		if (f.exists())
		{
			loadImagesToTool(tool, f);

		}
		
		f = new File(System.getProperty("user.dir") + "/inihelp/savedOther.opt");
		if (f.exists())
		{
			loadOtherToTool(tool, f);

		}
		// A new splash window is opened on the same tool, so the GUI restarts with the loaded
		// state.
		new SplashPanel(new File(System.getProperty("user.dir") + "/inihelp/splash.jpg"), tool);
	}
}
