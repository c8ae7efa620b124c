/*
 * Matches photos and other files to GPS positions, then writes them out as waypoints, as map
 * features, as watermarked copies and as batch-command runs. Files are collected into three lists
 * through the add methods. generate then reads all track points into the shared TrackReader, gives
 * each file a UTC time from its date plus configured offsets, and places it by linear
 * interpolation between the track points on either side of that time, or from GPS data embedded in
 * the image. Per-file results are kept in instance fields and in one StringReplacer, which every
 * output template reads, so each file's values must be set before its lines are written. The map
 * output is the input map's header, then the new features, then its footer, and settings come from
 * QualaVoMain.properties.
 */
package qualavo;

import com.velrelia.LatLon;
import com.velrelia.OziAPI;
import com.velrelia.OziException;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

public class QualaVoTool {
	
	/**
	 * Holds every track point from the last readPoints call. generate uses it for the time bounds,
	 * the bracketing points and the track datum, so it must be filled before any file is placed.
	 */
	private TrackReader reader=new TrackReader();
	/**
	 * Queued inputs, kept as raw lists of File. The add methods keep each list free of duplicates
	 * by equals, and generate walks the lists by index in insertion order.
	 */
	private LinkedList imageFiles=new LinkedList(); 
	private LinkedList trackFiles=new LinkedList();
	private LinkedList otherFiles=new LinkedList();
	/**
	 * The current file's time after the offset and timedelta are applied; it is replaced for each
	 * file processed.
	 */
	private Date date=new Date();
	/**
	 * The same instant as date, in milliseconds since the epoch, held as a double so it can be
	 * compared with track point times and interpolated between them.
	 */
	private double time;
	private double photoLat;
	private double photoLong;
	private double photoHeight;
	private File image;
	/**
	 * Text of the input map file as split by processMapFile; each kept line ends in "\r\n".
	 */
	private String mapFileFooter;
	private String mapFileHeader; 
    private String mapFileDatum;  
    /**
     * Count of "MF" lines kept from the input map; new features are numbered after it. It is reset
     * to 0 only when append_mapfeature is true.
     */
    private int numMF;
	/**
	 * Files placed so far in the current loop; it starts at 0 for images and again for other
	 * files.
	 */
	private int numSuccess;
	private String wmfile;
	private UTM photoUTM;
	/**
	 * volatile so that a setPaused call from another thread is seen by the loop in generate and by
	 * pauseMode.
	 */
	private volatile boolean paused;

	/**
	 * Routes to one of the three add methods by the action string; any other string adds nothing.
	 */
	public void addFile(File file, String toExec)
	{
		if (toExec=="addImageFile") {
			addImageFile(file);
		}
		if (toExec=="addTrackFile") {
			addTrackFile(file);
		}
		if (toExec=="addOtherFile") {
			addOtherFile(file);
		}
	}
	
	/**
	 * A directory adds only its direct entries, one level deep. Each entry must then pass the
	 * extension check in addImage, so subfolders and non-JPEG files are skipped.
	 */
	public void addImageFile(File file)
	{
		if (file.isDirectory()) {
			File list[]=file.listFiles();
			for (int i=0; i<list.length; i++) {
				addImage(list[i]);
			}
		} else {
			addImage(file);
		}
	}
	
	/**
	 * Unlike images, a directory's entries are added with no type check, so a subdirectory is
	 * itself added as an other file.
	 */
	public void addOtherFile(File file)
	{
		if (file.isDirectory()) {
			File list[]=file.listFiles();
			for (int i=0; i<list.length; i++) {
				addOther(list[i]);
			}
		} else {
			addOther(file);
		}
	}	
	
	private void addImage(File f)

	{
		String fs=f.getPath();
		File cf;
		ListIterator filesIterator;
		System.out.println("Trying to add image "+fs);
		for (filesIterator=imageFiles.listIterator(); filesIterator.hasNext(); ) {
			cf = (File)filesIterator.next();
			if (f.equals(cf)) {
				System.out.println(f.getName()+" already present");
				return;
			}
		}
		// Only all-lowercase or all-uppercase extensions match: "a.jpg" and "a.JPEG" pass, "a.Jpg"
		// does not.
		if ((fs.endsWith(".jpg"))||(fs.endsWith(".jpeg"))||
			(fs.endsWith(".JPG"))||(fs.endsWith(".JPEG"))) {
			if (!imageFiles.contains(f))
			{
				imageFiles.add(f);
				System.out.println("OK!");
			} 
		} else {
			System.out.println("Not an .jpeg or .jpg file!");
		}
	}
	
	private void addOther(File f)

	{
		String fs=f.getPath();
		File cf;
		ListIterator filesIterator;
		System.out.println("Trying to add other file "+fs);
		for (filesIterator=otherFiles.listIterator(); filesIterator.hasNext(); ) {
			cf = (File)filesIterator.next();
			if (f.equals(cf)) {
				System.out.println(f.getName()+" already present");
				return;
			}
		}
		if (!otherFiles.contains(f))
		{
			otherFiles.add(f);
			System.out.println("OK!");
		} 
	}	
	
	/**
	 * Works like addImageFile, but addTrack checks each entry for the .plt extension.
	 */
	public void addTrackFile(File file)
	{
		if (file.isDirectory()) {
			File list[]=file.listFiles();
			for (int i=0; i<list.length; i++) {
				addTrack(list[i]);
			}
		} else {
			addTrack(file);
		}
	}

	private void addTrack(File f)

	{
		String fs=f.getPath();
		File cf;
		ListIterator filesIterator;
		System.out.println("Trying to add track "+fs);
		for (filesIterator=trackFiles.listIterator(); filesIterator.hasNext(); ) {
			cf = (File)filesIterator.next();
			if (f.equals(cf)) {
				System.out.println(f.getName()+" already present");
				return;
			}
		}
		// Accepts ".plt" or ".PLT" only.
		if ((fs.endsWith(".plt"))||
			(fs.endsWith(".PLT"))) {
			if (!trackFiles.contains(f))
			{
				trackFiles.add(f);
				System.out.println("OK!");
			}
		} else {
			System.out.println("Not a .plt file!");
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter what generate processes.
	 */
	public LinkedList getImageFiles()
	{
		return this.imageFiles;
	}

	public LinkedList getTrackFiles()
	{
		return this.trackFiles;
	}
	
	public LinkedList getOtherFiles()
	{
		return this.otherFiles;
	}
	
	
	public void clearImageFiles()
	{
		imageFiles.clear();
	}
	
	public void clearOtherFiles()
	{
		otherFiles.clear();
	}
	
	/**
	 * Returns false when the file was not queued.
	 */
	public boolean removeImageFile(File f)
	{
		if (imageFiles.contains(f)) {
			return (imageFiles.remove(f));
		}
		return false;	
	}

	public boolean removeTrackFile(File f)
	{
		if (trackFiles.contains(f)) {
			return (trackFiles.remove(f));
		}
		return false;	
	}
		
	public boolean removeOtherFile(File f)
	{
		if (otherFiles.contains(f)) {
			return (otherFiles.remove(f));
		}
		return false;	
	}

	public void clearTrackFiles()
	{
		trackFiles.clear();
	}
	
	
	public boolean processMapFile(File mapFile)
		
	{
		BufferedReader mapin;
		String line="";
		// Each flag keeps one reading loop going until its end marker or the end of the file.
		boolean mainSection=true;
		boolean footerSection=true;
		boolean featureSection=true;
		boolean appendMapFeature;
		int linecount=0;
		appendMapFeature=Boolean.valueOf(QualaVoMain.properties.getProperty("append_mapfeature")).booleanValue();
		mapFileHeader="";
		mapFileFooter="";

		if (!mapFile.exists())
			{
			return(false);
			}
			
		try
			{
			mapin=new BufferedReader(new InputStreamReader(new FileInputStream(mapFile)));
			}
		catch(Exception e)
			{
			System.out.println("Something wrong with input map file");
			e.printStackTrace();
			return(false);
			}
		
		
		// The header takes every line up to and including the first one that starts with "Map
		// Feature".
		while (mainSection)
			{
			linecount++;
			line="";
			try
			{
			line=mapin.readLine();
			}
			catch(Exception e)
			{
			System.out.println("Something wrong with map file");
			e.printStackTrace();
			return(false);
			}
			// The fifth line of the map file holds the datum name before the first comma. A map
			// without such a line is not read.
			if(linecount==5)
			{
			if (line == null || line.indexOf(",") < 0)
				{
				try {mapin.close();} catch (Exception e) {}
				return(false);
				}
			mapFileDatum=line.substring(0,line.indexOf(","));
			}
			// A file that ends before any "Map Feature" line puts all of its text in the header.
			if (line ==null)
				mainSection = false;
			else if (line.startsWith("Map Feature")) 
				{
				mapFileHeader=mapFileHeader+line+"\r\n";
				mainSection = false;
				}
			else
				mapFileHeader=mapFileHeader+line+"\r\n";
			}

		// Lines up to the first "MC" or "Track File" line stay in the header; that marker line
		// opens the footer.
		if(appendMapFeature)
		{
		numMF=0;
		while(featureSection)
			{
			line="";
			try
			{
			line=mapin.readLine();
			}
			catch(Exception e)
			{
			System.out.println("Something wrong with map file");
			e.printStackTrace();
			return(false);
			}
			if (line ==null)
				featureSection = false;
			else
				{
				if(line.startsWith("MF"))
					{
					numMF++;
					}
				if ((line.startsWith("MC")) || (line.startsWith("Track File"))) 
					{
					featureSection = false;
					mapFileFooter=mapFileFooter+line+"\r\n";
					}
				else
				mapFileHeader=mapFileHeader+line+"\r\n";
				}
			}
		}
		
		// Everything left, up to the end of the file, becomes footer text.
		while(footerSection)
			{
			line="";
			try
			{
			line=mapin.readLine();
			}
			catch(Exception e)
			{
			System.out.println("Something wrong with map file");
			e.printStackTrace();
			return(false);
			}
			if (line ==null)
				{
					footerSection = false;
					// Drops the last character of the footer, which is the "\n" of its final
					// "\r\n".
					mapFileFooter=mapFileFooter.substring(0,mapFileFooter.length()-1);
				}
			else
				mapFileFooter=mapFileFooter+line+"\r\n";
			}
		
		try {mapin.close();} catch (Exception e) {}
		return (true);
	}
		
	
	public boolean isPaused() {
		return this.paused;
	}

	/**
	 * Called from another thread to hold or resume generate between files; pauseMode returns once
	 * this is set to false.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}	
	
	/**
	 * Clears the reader and reads every queued track file into it in list order. A file that fails
	 * is reported and the rest still load. Returns the shared reader itself.
	 */
	public TrackReader readPoints() {
		File file;
		
		System.out.println("Reading track points from "+trackFiles.size()+" track files");
		reader.clearPoints();
		
		for (int i=0; i<trackFiles.size(); i++) {
			file=(File)trackFiles.get(i);
			System.out.println("Processing file "+file.getPath());
			if (reader.readPointsFromFile(file))
				System.out.println("OK!");
			else 
				System.out.println("Something wrong with file "+file.getPath());
		}
		System.out.println("Total track points read from all files: "+reader.getNumPoints());
		return reader;
	}

	/**
	 * Runs the whole job. Returns false when there are fewer than two track points, when there are
	 * no input files, when an output or map file cannot be opened or read, or when a cancel is
	 * reported inside the image loop; otherwise returns true. A null waypointFile turns off the
	 * waypoint output, and a null mapFile or mapOutputFile turns off the map output. Images are
	 * handled first, then other files.
	 */
	public boolean generate(File waypointFile, File mapFile, File mapOutputFile)
		{		
		String wptPhotoHeading;
		int offset;
		boolean append;
		TrackPoint point1, point2;
		TrackPoint[] point12;
		File watermarkFile;
		File copyfile;
		PrintStream outp=null;
		PrintStream mapout=null;
		StringReplacer replacer;
		boolean cancelled = false;
		Color color;
		float alpha; 
		String typeface;
		int fontStyle,fontSize;
		int locY;
		int backSizeX, backSizeY; 
		int backColor, textColor;
		int textX, textY;
		Font font;
		String text;
		
		System.gc();

		System.out.println("");
		System.out.println("QualaVoTool processing beginning");
		System.out.println(SplashPanel.version);

		// One replacer serves the whole run and collects every value the templates use. Its datum
		// is set next, from the track or from EmbedGPSDatum.
		replacer=new StringReplacer(QualaVoMain.properties.getProperty("wptStringRepChar"));
		
		// The pre-run batch file runs before any input is read.
		if ((Boolean.valueOf(QualaVoMain.properties.getProperty("run_exec_pre"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
			File preExecFile=new File(QualaVoMain.properties.getProperty("batch_exec_path_pre"));
			System.out.println("Attempting to execute commands in file "+preExecFile.getPath());
			BatchExec.execFile(preExecFile,replacer);
			}
		
		
		// Embedded mode takes positions from GPS data inside each image; track files are not read,
		// and other files are skipped later.
		boolean useEmbedGps = (new Boolean (QualaVoMain.properties.getProperty("useEmbedGPSCoord"))).booleanValue();
		
		if (!useEmbedGps)
		{
			readPoints();
			// Interpolation needs a point before and a point after each time, so at least two
			// points are required.
			if (reader.getNumPoints()<2) {
				System.out.println("Need at least two points. Aborting!");
				return false;
			}
			System.out.println("Earliest point: "+reader.getFirst());
			System.out.println("Latest point  : "+reader.getLast());
			replacer.setDatum(reader.getDatum());
		
		} else {
		
			System.out.println("Reading location information from embedded GPS data. Track files are ignored");
			replacer.setDatum(QualaVoMain.properties.getProperty("EmbedGPSDatum"));
		}
		
		
		System.out.println("\nProcessing "+imageFiles.size()+" JPG files");
		
		if (imageFiles.size()<1 && otherFiles.size()<1) {
			System.out.println("Need at least one jpeg image or other file. Aborting!");
			return false;
		}
		
		if (waypointFile != null && !Thread.currentThread().isInterrupted())
		{
		// The old file is deleted first when appending is off. After that, append is true only if
		// the file still exists, so a new file gets headers even when appending is on.
		append=(Boolean.valueOf(QualaVoMain.properties.getProperty("append_waypoint")).booleanValue());
		System.out.println("\nGenerating photo way point file: "+waypointFile.getPath());
		if (waypointFile.exists() && !append) {
			System.out.println("Deleting old photo way point file...");
			waypointFile.delete();
		}
		append=waypointFile.exists()&&append;
		try {
			// The old file was already deleted when appending is off, so this opens either a new
			// empty file or the existing one for extension.
			outp=new PrintStream(new FileOutputStream(waypointFile,
				Boolean.valueOf(QualaVoMain.properties.getProperty("append_waypoint")).booleanValue()));
		} catch (IOException ioe) {
			System.out.println("Something wrong with output file name. Aborting!");
			ioe.printStackTrace();
			return false;
		}
		if (append) {
			System.out.println("Appending new waypoints... ");
		} else {
			System.out.println("Creating header info...");
			// The four header lines are the template keys Header1 to Header4, rendered by the
			// replacer.
			wptPhotoHeading=replacer.processString("Header1",1);
			outp.println(wptPhotoHeading);
			wptPhotoHeading=replacer.processString("Header2",1);
			outp.println(wptPhotoHeading);
			wptPhotoHeading=replacer.processString("Header3",1);
			outp.println(wptPhotoHeading);	
			wptPhotoHeading=replacer.processString("Header4",1);
			outp.println(wptPhotoHeading);
			}
		}
		
		if (mapFile != null && mapOutputFile != null && !Thread.currentThread().isInterrupted() )
		{
		// The header, footer, datum and numMF must be read before the header is printed and
		// features are numbered.
		if (!processMapFile(mapFile)) {
			System.out.println("Something wrong with input map file. Aborting!");
			if (outp != null) outp.close();
			return false;
		}
		try {
			mapout=new PrintStream(new FileOutputStream(mapOutputFile,false));
		} catch (IOException ioe) {
			System.out.println("Something wrong with map file name. Aborting!");
			ioe.printStackTrace();
			if (outp != null) outp.close();
			return false;
		}

			// The header is written now; the footer is written only when the stream is closed,
			// either at a cancel or at the end.
			mapout.print(mapFileHeader);
		}
		

		// camera_utc_offset is in milliseconds and is the raw offset given to SimpleTimeZone below
		// and to timeZoneOffset. An unparsable value leaves 0.
		offset=0;
		try {
			offset=Integer.parseInt(QualaVoMain.properties.getProperty("camera_utc_offset"));
		} catch(NumberFormatException nfe) {nfe.printStackTrace();}
			
		numSuccess=0;
		for (int imgIdx=0; imgIdx<imageFiles.size() && !Thread.currentThread().isInterrupted(); imgIdx++)

		{
			image=(File)imageFiles.get(imgIdx);
			replacer.setImageFile(image);
			System.out.println("");
			System.out.println("Processing image file "+image.getPath()+" ("+(imgIdx+1)+" of "+imageFiles.size()+")");
			date=ImageDateReader.getImageDate(image,offset, false);
			
			if (date == null && !Thread.currentThread().isInterrupted()) {
				System.out.println("Can't read image date format. Skipping this image");
				continue;
			}
			// Both formats are used only for the log. With offset 3600000, the camera line prints
			// one hour later than the UTC line, with the suffix GMT+01:00.
			SimpleDateFormat imageCameraTimeDateFormat = new SimpleDateFormat ("dd/MMM/yyyy HH:mm:ss");
			imageCameraTimeDateFormat.setTimeZone(new SimpleTimeZone(offset,"CameraTime"));
			System.out.println("Image time in the camera's time zone is: "+imageCameraTimeDateFormat.format(date) + " GMT"+timeZoneOffset(offset ));
			
			SimpleDateFormat imageDateFormat = new SimpleDateFormat ("dd/MMM/yyyy HH:mm:ss");
			imageDateFormat.setTimeZone(new SimpleTimeZone(0,"UTC"));
			System.out.println("Image time in UTC is: "+imageDateFormat.format(date) + " GMT+00:00");
			
			// timedelta is in seconds and may be fractional: 1.5 moves the time by 1500 ms, and
			// the long cast drops any fraction of a millisecond.
			double timediff = Double.parseDouble(QualaVoMain.properties.getProperty("timedelta"));
			if (timediff != 0.0 && !Thread.currentThread().isInterrupted())
			{
			date=new Date(date.getTime()+(long)((timediff)*1000));
			System.out.println("Image time adjusted by timedelta of "+ timediff + " seconds");
			System.out.println("Adjusted image date in UTC is: "+imageDateFormat.format(date) + " GMT+00:00");
			}
			
			// Time and date go into the replacer before any template is rendered for this file.
			time=(double)(date.getTime());
					
			replacer.setTime(time);
			replacer.setDate(date);

			if (!useEmbedGps)
			{
			// Images outside the track's time span are skipped; a time equal to the first or last
			// point passes.
			if (reader.getEarliestTime()>time && !Thread.currentThread().isInterrupted()) {
				System.out.println("Image time earlier than first track point. Skipping!");
				continue;
			}
			if (reader.getLatestTime()<time && !Thread.currentThread().isInterrupted()) {
				System.out.println("Image time later than last track point. Skipping!");
				continue;
			}
	
			// Gets the track points on each side of time as a two-element array.
			point12=reader.getPointBeforeAfter(time);
			if (point12 == null && !Thread.currentThread().isInterrupted()) {
				System.out.println("Something wrong with image time. Skipping!");
				continue;
			}
			point1=point12[0];
			point2=point12[1];

	
			if (point1 == null && !Thread.currentThread().isInterrupted()) {
				System.out.println("Something wrong with point1. Skipping!");
				continue;
			}
			
			if (point2 == null && !Thread.currentThread().isInterrupted()) {
				System.out.println("Something wrong with point2. Skipping!");
				continue;
			}
			
			// Counted only once both points exist, so numSuccess numbers only placed files. It
			// also feeds templates such as the watermark file name.
			numSuccess++;
			replacer.setNumSuccess(numSuccess);
			// The watermark name is rendered after setNumSuccess so that a counter in the template
			// matches this file; backslashes in the folder become slashes.
			wmfile=QualaVoMain.properties.getProperty("watermarkpath").replace('\\','/')+"/"+
			replacer.processString("watermarkfile",0);
			
			replacer.setWMFileName(wmfile);
			replacer.setForeFile(point1.getFile());
			replacer.setAftFile(point2.getFile());
			// Linear interpolation by time fraction. With point1 at 1,000,000 ms and latitude
			// 10.0, and point2 at 1,060,000 ms and latitude 10.6, an image at 1,030,000 ms gives
			// parts 0.5 and latitude 10.3. Longitude and height use the same fraction.
			double parts=(time-point1.getTime())/(point2.getTime()-point1.getTime());
			photoLat=point1.getLatLong().getLat()+parts*(point2.getLatLong().getLat()-point1.getLatLong().getLat());
			photoLong=point1.getLatLong().getLong()+parts*(point2.getLatLong().getLong()-point1.getLatLong().getLong());
			photoHeight = point1.getHeight()+parts*(point2.getHeight()-point1.getHeight());
			photoUTM=(new Redfearn(QualaVoMain.properties)).getUTMFromLatLong(new LatLong(photoLat,photoLong));
			// Average speed over the bracketing segment: its distance divided by the time gap in
			// seconds.
			double speed = StringReplacer.distanceBetween(point1.getLatLong(),point2.getLatLong())/((point2.getTime()-point1.getTime())/1000);
			// Course from the interpolated position toward the later point.
			double course = StringReplacer.course(new LatLong(photoLat,photoLong),point2.getLatLong());
			
			replacer.setPhotoLat(photoLat);
			replacer.setPhotoLong(photoLong);
			replacer.setPhotoHeight(photoHeight);
			replacer.setPhotoUTM(photoUTM);
			replacer.setSpeed(speed);
			replacer.setCourse(course);
			}
			
			else
			{	
				// The helper sets position values on the replacer itself; only latitude and
				// longitude are copied back, for the datum step below.
				if (ImageDateReader.useEmbedGPSInfo(image,replacer)) {
					photoLat=replacer.getPhotoLat();
					photoLong=replacer.getPhotoLong();
					numSuccess++;	
					replacer.setNumSuccess(numSuccess);
					wmfile=QualaVoMain.properties.getProperty("watermarkpath").replace('\\','/')+"/"+
					replacer.processString("watermarkfile",0);
					replacer.setWMFileName(wmfile);
					System.out.println("Success reading Embeded GPS Information");
					}
				else
				{
					System.out.println("Failure reading Embeded GPS Information");
					continue;
				}
				

			
			}
			
			if (outp != null && !Thread.currentThread().isInterrupted())
			{
			
			System.out.println("Outputing PhotoWaypoint to VelreLia Waypoint File");
			// Writes one comma-separated line of 24 fields per placed file, each rendered from its
			// template key in this fixed order.
			outp.print(replacer.processString("Number",1)+",");
			outp.print(replacer.processString("Name",1)+",");
			outp.print(replacer.processString("Latitude",1)+",");
			outp.print(replacer.processString("Longitude",1)+",");
			outp.print(replacer.processString("Date",1)+",");
			outp.print(replacer.processString("Symbol",1)+",");
			outp.print(replacer.processString("Status",1)+",");
			outp.print(replacer.processString("MapDisplayFormat",1)+",");
			outp.print(replacer.processString("ForegroundColor",1)+",");
			outp.print(replacer.processString("BackgroundColor",1)+",");
			outp.print(replacer.processString("Description",1)+",");
			outp.print(replacer.processString("PointerDirection",1)+",");
			outp.print(replacer.processString("GarminDisplayFormat",1)+",");
			outp.print(replacer.processString("ProximityDistance",1)+",");
			outp.print(replacer.processString("Altitude",1)+",");
			outp.print(replacer.processString("FontSize",1)+",");
			outp.print(replacer.processString("FontStyle",1)+",");
			outp.print(replacer.processString("SymbolSize",1)+",");
			outp.print(replacer.processString("ProximitySymbolPosition",1)+",");
			outp.print(replacer.processString("ProximityTime",1)+",");
			outp.print(replacer.processString("Proximity",1)+",");
			outp.print(replacer.processString("FileAttachmentName",1)+",");
			outp.print(replacer.processString("ProximityFileAttachmentName",1)+",");
			outp.println(replacer.processString("ProximitySymbolName",1));
		
			}
			if (mapout != null && !Thread.currentThread().isInterrupted())
			{
				
				// The position is replaced only when VelreLia is found. Otherwise getLat and
				// getLon return the unconverted values, and the warning is the only sign of this.
				if ((!reader.getDatum().equals(mapFileDatum)) && (!Thread.currentThread().isInterrupted()))
				{
					try
					{
					System.out.println("Converting datum of photo location from track file ("+ reader.getDatum()+") to match map file (" + mapFileDatum +")");
					// The LatLon is labelled with the track datum, which is where the interpolated
					// position comes from.
					LatLon latlon = new LatLon(reader.getDatum(), photoLat, photoLong);
					if (OziAPI.findOzi()) 
						{ 
						// Replaces the position with the same point expressed in the map's datum.
						latlon=(LatLon)OziAPI.convertPositionToDatum(latlon,mapFileDatum); 
						}
					else 
						{
						System.out.println("!!WARNING!! - Datum was not converted for the specified Map Feature VelreLia must be running");
						}
					photoLat=latlon.getLat();
					replacer.setPhotoLat(photoLat);
					photoLong=latlon.getLon();
					replacer.setPhotoLong(photoLong);
					}
					catch (OziException oziException)
					{
					// On failure the position stays unchanged, and the feature below is still
					// written.
					oziException.printStackTrace();		
					}
				}
		
			
				// The feature written here is number numMF+numSuccess, so the map file ends up with
				// at most 250 features.
				if (numMF+numSuccess <= 250 && !Thread.currentThread().isInterrupted())
				{
				System.out.println("Outputing MapFeature to Map File");
				// The feature line holds "MF, " and its number, then the name, latitude,
				// longitude, a literal 0, the colours, symbol, waypoint flag and waypoint name.
				// The attachment and the comment follow on their own lines.
				mapout.print("MF, "+(numMF+numSuccess)+",");
				mapout.print(replacer.processString("MapFeatureName",2)+",");
				mapout.print(replacer.processString("Latitude",2)+",");
				mapout.print(replacer.processString("Longitude",2)+",0,");
				mapout.print(replacer.processString("ForeColor",2)+",");
				mapout.print(replacer.processString("BackColor",2)+",");
				mapout.print(replacer.processString("Symbol",2)+",");
				mapout.print(replacer.processString("CreateWayPoint",2)+",");
				mapout.println(replacer.processString("WayPointName",2));
				mapout.println(replacer.processString("FileAttachment",2));
				mapout.println(replacer.processString("Comment",2));
				}
				else
				{
				System.out.println("!!WARNING!! - MapFeature was not saved as you can only have 250 per file");
				}
		
			
			}
			if ((Boolean.valueOf(QualaVoMain.properties.getProperty("watermark"))).booleanValue() && !Thread.currentThread().isInterrupted())
			{
			ImageWatermarker wm;
			System.out.println("Creating Watermarked Image");
			// The output path joins watermarkpath and the rendered watermarkfile name, as wmfile
			// does, but without the backslash replacement.
			watermarkFile=new File(QualaVoMain.properties.getProperty("watermarkpath")+"/"+
				replacer.processString("watermarkfile",0));
			wm=new ImageWatermarker(image,watermarkFile);
			Properties props=QualaVoMain.watermarkProperties;

			// The resize size is set before the other settings; the resize itself runs just before
			// watermarking.
			if((new Boolean(QualaVoMain.properties.getProperty("resizeImage"))).booleanValue())
				wm.setResize(Integer.parseInt(QualaVoMain.properties.getProperty("resizeImageSize")));
			// A bad number in the watermark settings is printed and that setting is skipped; the
			// image is still watermarked with the rest.
			try { 
				  locY = Integer.valueOf(props.getProperty("locy"));
				  wm.setAlignment(Integer.valueOf(props.getProperty("locx")), locY,
								  Integer.valueOf(props.getProperty("verticalAlign")), Integer.valueOf(props.getProperty("horizontalAlign"))); 
			    }
			catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}

			if ((Boolean.valueOf(props.getProperty("drawBackground"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
			try {
				  backSizeX = Integer.valueOf(props.getProperty("backsizex"));
				  backSizeY = Integer.valueOf(props.getProperty("backsizey"));  	
				  backColor = Integer.valueOf(props.getProperty("backColor"));
				  // The setting is a packed RGB integer; opacity comes separately from backAlpha.
				  color = new Color(backColor);
				  alpha = Float.valueOf(props.getProperty("backAlpha"))  ;
				  wm.setBackground (backSizeX,backSizeY,color,alpha, Integer.valueOf(props.getProperty("arc")));
			}
			catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			}
							
			if ((Boolean.valueOf(props.getProperty("drawText"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
			try {
				  textX = Integer.valueOf(props.getProperty("textx"));
				  textY = Integer.valueOf(props.getProperty("texty"));  	
				  textColor = Integer.valueOf(props.getProperty("textColor"));
				  color = new Color(textColor);
				  alpha = Float.valueOf(props.getProperty("textAlpha"));
				  typeface = props.getProperty("textFontName");
				  fontStyle= Integer.valueOf(props.getProperty("textFontStyle"));
				  fontSize= Integer.valueOf(props.getProperty("textFontSize"));
				  font=new Font(typeface, fontStyle, fontSize);
				  // The text template is rendered from the current file's values held in the
				  // replacer.
				  text = replacer.processString("text",3);
				  System.out.println("Watermaking image with text \""+text+"\"");
				  wm.setText(text, textX,textY, font, color,alpha);
			 }
			catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			}
							
			if ((Boolean.valueOf(props.getProperty("embedThumbnail"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
				wm.embedThumbnail(100);
				System.out.println("Embedding a thumbnail in the APP0 area of the output image");
			}
							
			// The order matters: resize first, then draw, then save to watermarkFile.
			wm.resize();
			wm.watermark();
			wm.saveImage();
			}
			
			// The per-file batch runs last, after this file's outputs, using the replacer's
			// current values.
			if ((Boolean.valueOf(QualaVoMain.properties.getProperty("run_exec"))).booleanValue() && !Thread.currentThread().isInterrupted()) {
					File execFile=new File(QualaVoMain.properties.getProperty("batch_exec_path"));
					System.out.println("Attempting to execute commands in file "+execFile.getPath());
					BatchExec.execFile(execFile,replacer);
			}
				
			System.out.println("Finished image: "+image.getPath());
			// Thread.interrupted() clears the interrupt flag. A cancel is therefore reported here
			// once and ends generation after the outputs are closed.
			if (Thread.interrupted())
			{
			System.out.println("\n!!!Generation Canceled!!!\n");
			if (outp != null) outp.close();
			if (mapout != null) {mapout.print(mapFileFooter); mapout.close();}
			return false;
			}
			// imgIdx 4 is the fifth image, so unregistered runs stop after five images, whether or
			// not those images were placed.
			if (!(QualaVoMain.registered) && imgIdx>=4)
			{
				System.out.println("");
				System.out.println("The unregistered version is limited to generation with five images");
				System.out.println("Visit http://www.register-here.example to register");
				break;
			}
	//for busy bee pausing
			if (paused && !Thread.currentThread().isInterrupted()) {
				pauseMode();
			}
			// A cancel that arrives during pauseMode ends the loop here. The interrupt stays set,
			// so the other-file loop does not start and offsetNum is not advanced, while the
			// streams are still finished at the end.
			if (Thread.currentThread().isInterrupted()) {
				cancelled=true;
				break;
			}
		}
		
		System.out.println("");
		System.gc();	
		System.out.println("Success with "+numSuccess+" of "+imageFiles.size()+" image files");
		
		// offsetNum advances by the number of placed images: 10 with 3 placed becomes 13.
		// resetOffsetNum true or a cancel leaves it unchanged.
		if (!(Boolean.valueOf(QualaVoMain.properties.getProperty("resetOffsetNum"))).booleanValue() && !cancelled)
		{
		int tmpOffset = Integer.parseInt(QualaVoMain.properties.getProperty("offsetNum"))+numSuccess;
		QualaVoMain.properties.setProperty("offsetNum",""+tmpOffset);
		}
		
		
		// Other files count from 1 again, so their numbers, and their feature numbers
		// numMF+numSuccess, restart.
		numSuccess=0;
		
		for (int othIndex=0; othIndex<otherFiles.size()&& !Thread.currentThread().isInterrupted(); othIndex++){
		
		if (useEmbedGps){
			System.out.println("Using Embedded GPS information in images - other files ignored");
			break;
		}	
		
		image=(File)otherFiles.get(othIndex);
		replacer.setImageFile(image);
		System.out.println("");
		System.out.println("Processing other file "+image.getPath()+" ("+(othIndex+1)+" of "+otherFiles.size()+")");
		
		// Other files are placed the same way as images. They never use embedded GPS, get no
		// camera-time log line, and are copied rather than watermarked.
		date=ImageDateReader.getImageDate(image,offset, true);
		if (date == null) {
				System.out.println("Null date - trying next file");
				continue;
			}
			
			SimpleDateFormat otherFileTimeDateFormat = new SimpleDateFormat ("dd/MMM/yyyy HH:mm:ss");
			otherFileTimeDateFormat.setTimeZone(new SimpleTimeZone(0,"UTC"));
			System.out.println("File time in UTC is: "+otherFileTimeDateFormat.format(date) + " GMT+00:00");
			
			double timediff = Double.parseDouble(QualaVoMain.properties.getProperty("timedelta"));
			if (timediff != 0.0 && !Thread.currentThread().isInterrupted())
			{
			date=new Date(date.getTime()+(long)((timediff)*1000));
			System.out.println("File time adjusted by timedelta of "+ timediff + " seconds");
			System.out.println("Adjusted file date in UTC is: "+otherFileTimeDateFormat.format(date) + " GMT+00:00");
			}
			
			time=(double)(date.getTime());
					
			replacer.setTime(time);
			replacer.setDate(date);
	
			// Relies on the reader filled at the start; a time outside the track span skips the
			// file.
			if (reader.getEarliestTime()>time && !Thread.currentThread().isInterrupted()) {
				System.out.println("File time earlier than first track point. Skipping!");
				continue;
			}
			if (reader.getLatestTime()<time && !Thread.currentThread().isInterrupted()) {
				System.out.println("File time later than last track point. Skipping!");
				continue;
			}
	
			point12=reader.getPointBeforeAfter(time);
			if (point12 == null && !Thread.currentThread().isInterrupted()) {
				System.out.println("Something wrong with image time. Skipping!");
				continue;
			}
			point1=point12[0];
			point2=point12[1];

	
			if (point1 == null && !Thread.currentThread().isInterrupted()) {
				System.out.println("Something wrong with point1. Skipping!");
				continue;
			}
			
			if (point2 == null && !Thread.currentThread().isInterrupted()) {
				System.out.println("Something wrong with point2. Skipping!");
				continue;
			}
			
			numSuccess++;
			replacer.setNumSuccess(numSuccess);
			wmfile=QualaVoMain.properties.getProperty("watermarkpath").replace('\\','/')+"/"+
			replacer.processString("watermarkfile",0);	
			replacer.setWMFileName(wmfile);	
			// The same interpolation as for images: parts 0.25 takes the position a quarter of the
			// way from point1 to point2.
			double parts=(time-point1.getTime())/(point2.getTime()-point1.getTime());
			photoLat=point1.getLatLong().getLat()+parts*(point2.getLatLong().getLat()-point1.getLatLong().getLat());
			photoLong=point1.getLatLong().getLong()+parts*(point2.getLatLong().getLong()-point1.getLatLong().getLong());
			photoHeight = point1.getHeight()+parts*(point2.getHeight()-point1.getHeight());
			photoUTM=(new Redfearn(QualaVoMain.properties)).getUTMFromLatLong(new LatLong(photoLat,photoLong));
			double speed = StringReplacer.distanceBetween(point1.getLatLong(),point2.getLatLong())/((point2.getTime()-point1.getTime())/1000);
			double course = StringReplacer.course(new LatLong(photoLat,photoLong),point2.getLatLong());
			
			replacer.setPhotoLat(photoLat);
			replacer.setPhotoLong(photoLong);
			replacer.setPhotoHeight(photoHeight);
			replacer.setPhotoUTM(photoUTM);
			replacer.setSpeed(speed);
			replacer.setCourse(course);
			
			if (outp != null && !Thread.currentThread().isInterrupted())
			{
			
			System.out.println("Outputing Waypoint to VelreLia Waypoint File");
			outp.print(replacer.processString("Number",1)+",");
			outp.print(replacer.processString("Name",1)+",");
			outp.print(replacer.processString("Latitude",1)+",");
			outp.print(replacer.processString("Longitude",1)+",");
			outp.print(replacer.processString("Date",1)+",");
			outp.print(replacer.processString("Symbol",1)+",");
			outp.print(replacer.processString("Status",1)+",");
			outp.print(replacer.processString("MapDisplayFormat",1)+",");
			outp.print(replacer.processString("ForegroundColor",1)+",");
			outp.print(replacer.processString("BackgroundColor",1)+",");
			outp.print(replacer.processString("Description",1)+",");
			outp.print(replacer.processString("PointerDirection",1)+",");
			outp.print(replacer.processString("GarminDisplayFormat",1)+",");
			outp.print(replacer.processString("ProximityDistance",1)+",");
			outp.print(replacer.processString("Altitude",1)+",");
			outp.print(replacer.processString("FontSize",1)+",");
			outp.print(replacer.processString("FontStyle",1)+",");
			outp.print(replacer.processString("SymbolSize",1)+",");
			outp.print(replacer.processString("ProximitySymbolPosition",1)+",");
			outp.print(replacer.processString("ProximityTime",1)+",");
			outp.print(replacer.processString("Proximity",1)+",");
			outp.print(replacer.processString("FileAttachmentName",1)+",");
			outp.print(replacer.processString("ProximityFileAttachmentName",1)+",");
			outp.println(replacer.processString("ProximitySymbolName",1));
		
			}
			if (mapout != null && !Thread.currentThread().isInterrupted())
			{
				
				if ((!reader.getDatum().equals(mapFileDatum)) && (!Thread.currentThread().isInterrupted()))
				{
					{
					System.out.println("Converting datum of other file location from track file ("+ reader.getDatum()+") to match map file (" + mapFileDatum +")");
					new JDouble(photoLat);
					new JDouble(photoLong);
					}
					try
					{
					System.out.println("Converting datum of photo location from track file ("+ reader.getDatum()+") to match map file (" + mapFileDatum +")");
					LatLon latlon = new LatLon(reader.getDatum(), photoLat, photoLong);
					if (OziAPI.findOzi()) 
						{ 
						latlon=(LatLon)OziAPI.convertPositionToDatum(latlon,mapFileDatum); 
						}
					else 
						{
						System.out.println("!!WARNING!! - Datum was not converted for the specified Map Feature VelreLia must be running");
						}
					photoLat=latlon.getLat();
					replacer.setPhotoLat(photoLat);
					photoLong=latlon.getLon();
					replacer.setPhotoLong(photoLong);
					}
					catch (OziException oziException)
					{
					oziException.printStackTrace();		
					}
				}
		
			
				if (numMF+numSuccess <= 250 && !Thread.currentThread().isInterrupted())
				{
				System.out.println("Outputing MapFeature to Map File");
				mapout.print("MF, "+(numMF+numSuccess)+",");
				mapout.print(replacer.processString("MapFeatureName",2)+",");
				mapout.print(replacer.processString("Latitude",2)+",");
				mapout.print(replacer.processString("Longitude",2)+",0,");
				mapout.print(replacer.processString("ForeColor",2)+",");
				mapout.print(replacer.processString("BackColor",2)+",");
				mapout.print(replacer.processString("Symbol",2)+",");
				mapout.print(replacer.processString("CreateWayPoint",2)+",");
				mapout.println(replacer.processString("WayPointName",2));
				mapout.println(replacer.processString("FileAttachment",2));
				mapout.println(replacer.processString("Comment",2));
				}
				else
				{
				System.out.println("!!WARNING!! - MapFeature was not saved as you can only have 250 per file");
				}
		
			
			}
			if ((Boolean.valueOf(QualaVoMain.properties.getProperty("watermark"))).booleanValue() && !Thread.currentThread().isInterrupted())
			{
			// With watermarking on, an other file is copied unchanged under the rendered watermark
			// name in watermarkpath. A failed copy is printed and processing goes on.
			copyfile=new File(QualaVoMain.properties.getProperty("watermarkpath")+"/"+
				replacer.processString("watermarkfile",0));
			try {
				FileCopy.copy(image,copyfile);
				System.out.println("Copying other file");
			} catch (IOException ioe) {ioe.printStackTrace();}
			}
			if ((Boolean.valueOf(QualaVoMain.properties.getProperty("run_exec"))).booleanValue() && !Thread.currentThread().isInterrupted())
				{
				File execFile=new File(QualaVoMain.properties.getProperty("batch_exec_path"));
				System.out.println("Attempting to execute commands in file "+execFile.getPath());
				BatchExec.execFile(execFile,replacer);
				}
			//for busy bee pausing
			if (paused && !Thread.currentThread().isInterrupted()) {
				pauseMode();
			}
				
		}
		System.out.println("");
		System.gc();
		// numSuccess here counts other files only.
		System.out.println("Success with "+numSuccess+" of "+otherFiles.size()+" other files");
		
		
		System.out.println("Waypoint file generation complete");
		if (outp != null)
			outp.close();
		if (mapout != null)
			{
			// The footer closes the map file after all the new features.
			mapout.print(mapFileFooter);
			mapout.close();
			}
		System.gc();
		return true;

	}
	
	/**
	 * Polls every 100 ms at minimum priority until another thread clears paused or interrupts this
	 * one, then restores the earlier priority. The interrupt stays set for the caller to see.
	 */
	public void pauseMode() {
		System.out.println("Entering Pause Mode...");
		int priority;
		priority = Thread.currentThread().getPriority();
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (paused) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		Thread.currentThread().setPriority(priority);
		System.out.println("Exiting Pause Mode");
	}

	/**
	 * All state is set up by the field initialisers.
	 */
	public QualaVoTool() {

	}

	/**
	 * Has an empty body, so running the class directly does nothing.
	 */
	public static void main(String args[]) {
		
		
	}


    /**
     * Whole degrees, truncated toward zero: 12.75 gives 12, and -12.75 gives -12.
     */
    public static int getDeg(double latlong) {
      return (int)(latlong - latlong%1);
    }
  
    /**
     * Whole minutes of the fraction, never negative: 12.75 gives 0.75*60 = 45, and -12.75 also
     * gives 45.
     */
    public static int getMin(double latlong) {
      double min = ((latlong%1)*60);
      return (int)Math.abs((min - min%1));
    }
  
    /**
     * Seconds left after the whole minutes, never negative: 12.5125 gives 30.75 minutes, so about
     * 45 seconds, subject to floating-point rounding.
     */
    public static double getSec(double latlong) {
      double min = ((latlong%1)*60);
      return Math.abs((min%1)*60);
    }
  
    /**
     * Expects degrees, minutes and seconds separated by spaces, such as 33° 30' 15". Fewer than
     * three tokens or a bad number returns the marker -1000, which lies outside any valid
     * coordinate; tokens after the third are ignored.
     */
    public static double toDecimalDegrees(String s) {
      try {
	StringTokenizer st = new StringTokenizer(s," ");
	return toDecimalDegrees(st.nextToken(),st.nextToken(),st.nextToken());
      } catch (Exception e) {
	return -1000d;
      }
    }
    
    public static double toDecimalDegrees(String degs, String mins, String secs) {
      try {
	double deg = Double.parseDouble(strip(degs));
	double min = Double.parseDouble(strip(mins));
	double sec = Double.parseDouble(strip(secs));
	return toDecimalDegrees(deg,min,sec);
      } catch (Exception e) {
	return -1000d;    
      }
    }
    
    /**
     * Removes spaces, single quotes, double quotes and degree signs, so "30'" becomes "30".
     */
    public static String strip(String s) {
      return s.replaceAll(" ","").replaceAll("'","").replaceAll("\"","").replaceAll("°","");
    }
  
    /**
     * The sign of degs is applied to minutes and seconds too: -33, 30, 0 gives -33.5, not -32.5.
     */
    public static double toDecimalDegrees(double degs, double mins, double secs) {
      double sign;
      if (degs >= 0) {
        sign = 1;
      } else {
        sign = -1;
      }
      return degs + sign * (mins / 60.0) + sign * (secs /3600.0);
    }

    
    /**
     * Formats a millisecond offset as sign, HH:MM. 19,800,000 is 5.5 hours, giving hours 5 and
     * minutes 330 - 300 = 30, so it prints "+05:30"; zero prints "+00:00".
     */
    public static String timeZoneOffset(int offsetMillis)
    {
    	String sign;
    	if (offsetMillis<0) sign = "-";
    	else sign = "+";
    	offsetMillis = Math.abs(offsetMillis);
    	int hours =  (int)(offsetMillis / (1000.0 * 60 * 60)); 
    	int minutes= (int)(offsetMillis / (1000.0 * 60) - 60*hours);
    	DecimalFormat df = new DecimalFormat ("00");
    	return (sign+df.format(hours)+":"+df.format(minutes));
    }


}
