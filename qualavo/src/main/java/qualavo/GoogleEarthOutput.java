package qualavo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import qualavo.util.ProgressMonitor1;

/**
 * StringReplacer objects used to build the html for each line.  Before running
 * you will have to loop through the OziWaypoints and check each one to see if it
 * meets the required output conditions.  If it does then use the same StringReplacer
 * obj for each line
 *
 */

public class GoogleEarthOutput implements Runnable {
    private TreeSet waypoints;
    private String datum = "WGS 84";
    private Component parent;
    private File templateDirectory;
    private File outputFile;

    public GoogleEarthOutput(TreeSet waypoints, Component parent, File templateDirectory, File outputFile) {
        this.waypoints = waypoints;
        this.parent = parent;
        this.templateDirectory = templateDirectory;
        this.outputFile = outputFile;
    }

    public boolean createKMLOutput() {
        // The maximum is the waypoint count plus 15, but progress is only set inside the waypoint
        // loop, so the bar never reaches its maximum before being closed.
        ProgressMonitor1 progMon = new ProgressMonitor1(parent, "Generating KML Output", "Starting...", 0, waypoints.size() + 15);
        int count = 0;
        System.out.println("");
        System.out.println("Starting KML generation ...");
        if (templateDirectory.exists() && templateDirectory.isDirectory()) {
            System.out.println("Using template: " + templateDirectory.getName());
            // The temp directory is wiped and rebuilt each run so files from an earlier export
            // never end up in the new archive; a failed delete is only printed and the run carries
            // on.
            File fTempDir = new File(System.getProperty("user.dir") + "/temp/kmz");
            if (fTempDir.exists()) {
                try {
                    FileCopy.delete(fTempDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fTempDir.mkdirs();
            System.out.println("Outputing files to temp directory: " + fTempDir.getPath());
            //copy all files from the template/toBeCopied folder if there are any
            File toBeCopied = new File(templateDirectory.getPath() + "/tobecopied");
            if (toBeCopied.exists()) {
                System.out.println("Copying files from the \"tobecopied\" directory");
                try {
                    FileCopy.copy(toBeCopied, fTempDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    progMon.close();
                    return false;
                }
            }
            try {
                StringReplacer sr = new StringReplacer(QualaVoMain.properties.getProperty("htmlStringRepChar"));
                sr.setDatum(datum);
                // This is a static flag, so it stays set for every later StringReplacer user in
                // the process, not just this export.
                StringReplacer.escapeQuote = true;

                //copy the 'splash small' image to the images folder
                File imgFolder = new File(fTempDir + "/images/");
                imgFolder.mkdirs();
                FileCopy.copy(System.getProperty("user.dir") + "/inihelp/splash_small.jpg", imgFolder.getPath() + "/splash_small.jpg");

                //loop through the waypoints and create the thumbnail images
                Iterator i = waypoints.iterator();
                // The success counter is reset here and again for each thumb line so that each
                // pass numbers the filtered waypoints from one.
                sr.setNumSuccess(0);
                while (i.hasNext() && !progMon.isCanceled()) {
                    OziWaypoint ozi_i = (OziWaypoint) i.next();
                    if (meetsFilterConditions(ozi_i)) {
                        File fImage = new File(ozi_i.fileAttachmentName);
                        boolean bjpg = false;
                        // Only these four exact suffixes count as JPEG; a mixed case name such as
                        // ".Jpg" is treated as a non-JPEG file.
                        if (fImage.getName().endsWith("jpg") || fImage.getName().endsWith("jpeg") || fImage.getName().endsWith("JPG") || fImage.getName().endsWith("JPEG")) {
                            bjpg = true;
                        }
                        progMon.setProgress(count, "Processing " + fImage.getName());
                        System.out.println("Processing " + fImage.getName());
                        // The waypoint must be set before processString, because the @@fnmx and
                        // @@fnme placeholders are filled from it.
                        sr.setOziWaypoint(ozi_i);
                        sr.incrementNumSuccess();
                        /**
                         * creating files for photos and screen overlays
                         */
                        if (Boolean.valueOf(QualaVoMain.properties.getProperty("kmzFullImageCopy")).booleanValue()) {
                            //copy the files into the dir using the fnmx naming convention
                            File outfile = new File(fTempDir.getPath() + sr.processString("/images/@@fnmx.jpg", false));

                            if (!bjpg) {
                                // Non-JPEG files keep their own extension through @@fnme instead
                                // of being renamed to .jpg.
                                outfile = new File(fTempDir.getPath() + sr.processString("/images/@@fnme", false));
                            }

                            if (fImage.exists()) {
                                FileCopy.copy(fImage, outfile);
                            }
                        }

                        if (Boolean.valueOf(QualaVoMain.properties.getProperty("kmzThumbImageCopy")).booleanValue()) {
                            //generate the thumbnail for the photo and place in
                            //the same folder as the main image file
                            File thumbImage = new File(fTempDir.getPath() + sr.processString("/images/@@fnmx_small.jpg", false));
                            int thumbSize = Integer.parseInt(QualaVoMain.properties.getProperty("thumbSize"));
                            BufferedImage thumb = null;
                            // A thumbnail is always written as a JPEG, even for non-JPEG sources,
                            // so the @@fnmx_small.jpg name stays valid for every waypoint.
                            if (bjpg) thumb = ThumbnailGenerator.generateThumbnail(fImage, thumbImage, thumbSize);
                            //do non jpeg images if necessary
                            else {
                                // A non-JPEG source gets a square grey placeholder of thumbSize by
                                // thumbSize, for example 100 by 100, with the file name drawn near
                                // its top left corner.
                                thumb = new BufferedImage(thumbSize, thumbSize, BufferedImage.TYPE_INT_RGB);
                                Graphics2D g2 = (Graphics2D) thumb.getGraphics();
                                g2.setColor(Color.lightGray);
                                g2.fillRect(0, 0, thumbSize, thumbSize);
                                g2.setColor(Color.blue);
                                g2.drawString(fImage.getName(), 5, 20);
                                ImageIO.write(thumb, "jpg", thumbImage);
                            }
                            // The thumb size is kept on the replacer, so doc.kml placeholders that
                            // come after the loop see the values from the last waypoint that was
                            // processed.
                            sr.setThumbHeight(thumb.getHeight());
                            sr.setThumbWidth(thumb.getWidth());
                        }
                    }
                    count++;
                }

                //read the document.kml line by line and perform string replacement on each line
                BufferedReader brDoc1 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(templateDirectory.getPath() + "/doc.kml"))));
                PrintStream psDoc = new PrintStream(new FileOutputStream(new File(fTempDir.getPath() + "/doc.kml")));
                String docLine = "";
                TrackReader tr = null;
                progMon.setNote("Processing doc.kml");
                while ((docLine = brDoc1.readLine()) != null && !progMon.isCanceled()) {
                    if (docLine.indexOf("@@thumb") == -1 && docLine.indexOf("@@tkpnt") == -1) {
                        //no thumb placeholders so just replace everything else
                        psDoc.println(sr.processString(docLine, false));
                    } else {
                        //either a thumb or track point placeholder
                        if (docLine.indexOf("@@thumb") > -1) {    //if this is true then the line should contain a thumb place holder
                            // Each thumb line restarts the waypoint walk and applies the same
                            // filter, so the output follows the same order and numbering as the
                            // image loop.
                            Iterator j = waypoints.iterator();
                            sr.setNumSuccess(0);
                            while (j.hasNext() && !progMon.isCanceled()) {
                                OziWaypoint ozi_j = (OziWaypoint) j.next();
                                if (meetsFilterConditions(ozi_j)) {
                                    sr.setOziWaypoint(ozi_j);
                                    sr.incrementNumSuccess();
                                    // One output line is written for each filtered waypoint and
                                    // each placeholder it matches, so a line with two placeholders
                                    // is printed twice for each waypoint.
                                    if (docLine.indexOf("@@thumbs") >= 0) {
                                        String completeString = "";
                                        //read each of the lines in the thumb.kml file
                                        //insert the replaced strings instead of the placeholder in the doc.kml file
                                        BufferedReader brThumbStr = new BufferedReader(new InputStreamReader(new FileInputStream(new File(templateDirectory.getPath() + "/thumb.kml"))));
                                        String thumbLine = "";
                                        while ((thumbLine = brThumbStr.readLine()) != null) {
                                            completeString = completeString + sr.processString(thumbLine, false) + "\n";
                                        }
                                        brThumbStr.close();
                                        // quoteReplacement keeps any '$' or '\' in the generated
                                        // text from being read as group references by replaceAll.
                                        psDoc.println(docLine.replaceAll("@@thumbs", Matcher.quoteReplacement(completeString)));
                                    }
                                    //loop through each of the 100 possible thumb*.kml files and generate the text lines
                                    for (int k = 0; k < 100 && !progMon.isCanceled(); k++) {
                                        if (docLine.matches(".*@@thumb" + k + "(?!\\d).*")) {
                                            String completeString = "";
                                            //read each of the lines in the thumb*.kml file
                                            //insert the replaced strings instead of the placeholder in the doc.kml file
                                            BufferedReader brThumbStr = new BufferedReader(new InputStreamReader(new FileInputStream(new File(templateDirectory.getPath() + "/thumb" + k + ".kml"))));
                                            String thumbLine = "";
                                            while ((thumbLine = brThumbStr.readLine()) != null) {
                                                completeString = completeString + sr.processString(thumbLine, false) + "\n";
                                            }
                                            brThumbStr.close();
                                            psDoc.println(docLine.replaceAll("@@thumb" + k + "(?!\\d)", Matcher.quoteReplacement(completeString)));
                                        }
                                    }
                                }
                            }
                        } else if (docLine.indexOf("@@tkpnt") > -1) {     //the line contains @@tkpnt
                            //if the track reader hasn't been inited then init it
                            if (tr == null)
                                tr = QualaVoMain.tool.readPoints();
                            if (docLine.indexOf("@@tkpnts") >= 0) {
                                //use the tkpnts.kml template to display all the points in one place. unlimited output
                                Iterator itr2 = tr.getPointIterator();
                                while (itr2.hasNext()) {
                                    TrackPoint p = (TrackPoint) itr2.next();
                                    sr.setTrackPoint(p);
                                    String completeString = "";
                                    //read each of the lines in the tkpnts.kml file
                                    //insert the replaced strings instead of the placeholder in the doc.kml file
                                    BufferedReader brThumbStr = new BufferedReader(new InputStreamReader(new FileInputStream(new File(templateDirectory.getPath() + "/tkpnts.kml"))));
                                    String thumbLine = "";
                                    while ((thumbLine = brThumbStr.readLine()) != null) {
                                        completeString = completeString + sr.processString(thumbLine, false) + "\n";
                                    }
                                    brThumbStr.close();
                                    psDoc.println(docLine.replaceAll("@@tkpnts", Matcher.quoteReplacement(completeString)));
                                }
                            }
                            //loop through the track points
                            for (int k = 0; k < 100 && !progMon.isCanceled(); k++) {
                                if (docLine.matches(".*@@tkpnt" + k + "(?!\\d).*")) {
                                    Iterator itr2 = tr.getPointIterator();
                                    while (itr2.hasNext()) {
                                        TrackPoint p = (TrackPoint) itr2.next();
                                        sr.setTrackPoint(p);
                                        String completeString = "";
                                        //read each of the lines in the tkpnt*.kml file
                                        //insert the replaced strings instead of the placeholder in the doc.kml file
                                        BufferedReader brThumbStr = new BufferedReader(new InputStreamReader(new FileInputStream(new File(templateDirectory.getPath() + "/tkpnt" + k + ".kml"))));
                                        String thumbLine = "";
                                        while ((thumbLine = brThumbStr.readLine()) != null) {
                                            completeString = completeString + sr.processString(thumbLine, false) + "\n";
                                        }
                                        brThumbStr.close();
                                        psDoc.println(docLine.replaceAll("@@tkpnt" + k + "(?!\\d)", Matcher.quoteReplacement(completeString)));
                                    }
                                }
                            }
                        }
                    }
                }

                //close off the doc input stream
                brDoc1.close();

                //close the psDoc stream
                psDoc.close();


                //process done zip up the kml output
                ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(outputFile));
                // No compression is used; entries are stored as they are.
                zipout.setLevel(Deflater.NO_COMPRESSION);
                int stripFrom = fTempDir.getPath().length();
                // The +1 removes the path separator after the temp directory, so entries are
                // relative, e.g. "images/x.jpg" and not "/images/x.jpg".
                zipDir(fTempDir.getPath(), zipout, stripFrom + 1);
                zipout.close();
                System.out.println("KMZ saved to " + outputFile.getPath());
            } catch (Exception e) {
                System.out.println(e.toString());
                System.out.println("Something wrong generating kmz");
                progMon.close();
                return false;
            }
            // Cancelling stops the loops early, but a partly filled archive may already have been
            // written to outputFile.
            if (progMon.isCanceled()) {
                System.out.println("KMZ Generation Cancelled!");
                progMon.close();
                return false;
            }
            progMon.close();
            return true;
        } else {
            System.out.println("Bad template file! Quitting");
            progMon.close();
            return false;
        }
    }

    /**
     * Adds every file under dir2Zip to zos with names relative to the root chosen by stripFrom.
     * Any error is printed and passed on to the caller.
     */
    public void zipDir(String dir2Zip, ZipOutputStream zos, int stripFrom) throws IOException {
        try {
            //create a new File object based on the directory we have to zip
            File zipDir = new File(dir2Zip);
            //get a listing of the directory content - this time around we don't bother with the filefilter
            String[] dirList = zipDir.list();
            byte[] readBuffer = new byte[2156];
            int bytesIn = 0;
            //loop through dirList and zip the files
            for (int i = 0; i < dirList.length; i++) {
                File f = new File(zipDir, dirList[i]);
                if (f.isDirectory()) {
                    String filePath = f.getPath();
                    // Directory entries get a trailing "/" so zip readers treat them as folders.
                    // Their separators are not changed, unlike file entries.
                    String filePath2= filePath.substring(stripFrom);
                    if (filePath2.length() > 0) zos.putNextEntry(new ZipEntry(filePath2 + "/"));
                    //if the File object is a directory, call this
                    //function again to add its content recursively
                    zipDir(filePath, zos, stripFrom);
                    //loop again
                    continue;
                }
                FileInputStream fis = new FileInputStream(f);
                String filePath = f.getPath();
                filePath = filePath.substring(stripFrom);
                // Backslashes become '/' because zip entry names use forward slashes.
                filePath = filePath.replaceAll("\\\\", "/");
                ZipEntry anEntry = new ZipEntry(filePath);
                zos.putNextEntry(anEntry);
                while ((bytesIn = fis.read(readBuffer)) != -1) {
                    zos.write(readBuffer, 0, bytesIn);
                }
                fis.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    /**
     * A waypoint passes when every enabled filter accepts it. Both ends of the date range and the
     * distance limit are inclusive.
     */
    public boolean meetsFilterConditions(OziWaypoint owp) {
        if (Boolean.valueOf(QualaVoMain.properties.getProperty("filterbydate")).booleanValue()) {
            long filterdatefrom = Long.parseLong(QualaVoMain.properties.getProperty("filterdatefrom"));
            long filterdateto = Long.parseLong(QualaVoMain.properties.getProperty("filterdateto"));
            // The stored date is in days since 1900 and is changed to epoch milliseconds so it can
            // be compared with the filter bounds.
            long datemillis = ImageDateReader.millisSince1970(owp.date).getTime();
            if (datemillis < filterdatefrom) return false;
            if (datemillis > filterdateto) return false;
        }
        if (Boolean.valueOf(QualaVoMain.properties.getProperty("filterbyloc")).booleanValue()) {
            double filterlat = Double.parseDouble(QualaVoMain.properties.getProperty("filterlat"));
            double filterlong = Double.parseDouble(QualaVoMain.properties.getProperty("filterlong"));
            double filterdist = Double.parseDouble(QualaVoMain.properties.getProperty("filterdist"));
            double distfrom = owp.distanceFrom(filterlat, filterlong);
            if (distfrom > filterdist) return false;
        }
        return true;
    }

    public void run() {
        if (createKMLOutput()) {
            System.out.println("Success creating KMZ");
            int iAns = JOptionPane.showConfirmDialog(parent, "Success Creating KMZ - Do you want to view the output?", "View Output", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (iAns == JOptionPane.YES_OPTION) {
                BrowserControl.displayURL("file://" + outputFile.getPath());
            }
        } else {
            System.out.println("Failure creating KMZ");    
        }

    }
}
