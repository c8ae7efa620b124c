/*
 * Reads the capture time and the embedded GPS position from image files, and converts dates to and
 * from a fractional day count. getImageDate picks one of three date sources from two boolean
 * properties and the force flag: EXIF metadata read with the metadata-extractor library, the
 * output of an external exiflist tool, or the file's modification time. Both text sources are
 * parsed against the same four patterns in a time zone shifted by gmt_offset, with replaceWildcard
 * as a last try. useEmbedGPSInfo reads the GPS tags and pushes latitude, longitude, altitude and a
 * UTM position onto a StringReplacer.
 */
package qualavo;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.exif.GpsDirectory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * @description ImageDatereader.class attempts to read the time of image from the exif
 * component of a jpeg file.  Includes date conversion functions
 */

public class ImageDateReader {

    /**
     * gmt_offset is passed as the raw offset of a SimpleTimeZone, so it is in milliseconds and the
     * parsed text is read as local camera time. The metadata branch runs only when the property is
     * on and the caller does not force a manual offset. Failures in the first two branches give
     * null.
     */
    public static Date getImageDate(File file, int gmt_offset, boolean bForceManualTimeOffset) {
        boolean b_use_metadata_extractor = Boolean.valueOf(QualaVoMain.properties.getProperty("imageexifdate")).booleanValue();
        boolean b_use_exiflist = Boolean.valueOf(QualaVoMain.properties.getProperty("exifutils_other_date")).booleanValue();
        if (b_use_metadata_extractor && !bForceManualTimeOffset) {
            try {
                Date d = null;
                Metadata metadata = JpegMetadataReader.readMetadata(file);
                Directory directory = metadata.getDirectory(ExifDirectory.class);
                String date = directory.getString(ExifDirectory.TAG_DATETIME_ORIGINAL);
                System.out.println("Reading EXIF date");
                if (date == null) {
                    System.out.println("!!!Warning - Image did not contain EXIF Date/Time Original tag!!!");
                    // A missing Date/Time Original tag gives a Date of 0 milliseconds rather than
                    // null, so callers get the epoch instead of a failure.
                    return new Date((long) 0);
                }
                System.out.println("Raw image date read for " +
                        file.getName() + " = \"" + date + "\"");
                String sdFormats[] = {"yyyy:MM:dd HH:mm:ss", "yyyy:MM:dd HH:mm",
                                      "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
                // The loop ends at the first pattern that parses because d becomes non-null. The
                // minute-only patterns cover strings such as "2005:03:14 09:26".
                for (int j = 0; j < sdFormats.length && d == null; j++) {
                    try {
                        DateFormat df = new SimpleDateFormat(sdFormats[j]);
                        df.setTimeZone(new SimpleTimeZone(gmt_offset, "CameraTime"));
                        d = df.parse(date);
                    } catch (ParseException pe) {
                    }
                }

                // Last try ignores the separators: "2005.03.14 09.26.53" becomes
                // "2005*03*14*09*26*53", where '*' is a literal in the pattern. Text under 19
                // characters throws, and the outer catch then returns null.
                if (d == null) {
                    DateFormat df = new SimpleDateFormat("yyyy*MM*dd*HH*mm*ss");
                    df.setTimeZone(new SimpleTimeZone(gmt_offset, "CameraTime"));
                    d = df.parse(replaceWildcard(date));
                }

                if (d != null) {
                    System.out.println("Using camera time zone offset of GMT" +
                            QualaVoTool.timeZoneOffset(gmt_offset) + " to determine image time");
                }
                return d;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if (b_use_exiflist) {
            System.out.println("Using ExifUtils to try to determine the date of the other file");
            Date d = null;
            Process p = null;
            BufferedReader brConsOut = null;
            // This string is only logged; the process is started from the argument array below.
            String sCmd = "./util/exiflist.exe /o l /f date-taken \"" + file.getPath() + "\"";
            System.out.println("Starting process:>" + sCmd);
            try {
                // The arguments are passed as a list, so a path with spaces stays one argument;
                // the tool is found by a relative path.
                p = Runtime.getRuntime().exec(new String[] {"./util/exiflist.exe", "/o", "l", "/f", "date-taken", file.getPath()});
            } catch (IOException e) {
                System.out.println("Something wrong with process");
                return null;
            }
            brConsOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
            int iExitVal = 0;
            try {
                // The method waits for the tool to exit before reading its output. The exit code
                // is only printed and does not change the result.
                iExitVal = p.waitFor();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                return null;
            }
            String sDate = null;
            String s_i = null;
            try {
                // Each line overwrites sDate, so only the last line is parsed. If there is no
                // output, sDate stays null and the method returns null.
                while ((s_i = brConsOut.readLine()) != null) {
                    System.out.println(">" + s_i);
                    //assume the last line is the only line
                    sDate = s_i;
                }
                brConsOut.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
            System.out.println("Process terminated with exit code " + iExitVal);
            if (sDate != null) {
                System.out.println("Raw image date read for " +
                        file.getName() + " = \"" + sDate + "\"");
                String sdFormats[] = {"yyyy:MM:dd HH:mm:ss", "yyyy:MM:dd HH:mm",
                                      "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
                for (int j = 0; j < sdFormats.length && d == null; j++) {
                    try {
                        DateFormat df = new SimpleDateFormat(sdFormats[j]);
                        df.setTimeZone(new SimpleTimeZone(gmt_offset, "CameraTime"));
                        d = df.parse(sDate);
                    } catch (ParseException pe) {
                    }
                }
                if (d == null) {
                    DateFormat df = new SimpleDateFormat("yyyy*MM*dd*HH*mm*ss");
                    df.setTimeZone(new SimpleTimeZone(gmt_offset, "CameraTime"));
                    // Unlike the metadata branch, a failed wildcard parse is caught here, so d
                    // stays null and null is returned.
                    try {
                        d = df.parse(replaceWildcard(sDate));
                    } catch (ParseException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                if (d != null) {
                    System.out.println("Using camera time zone offset of GMT" +
                            QualaVoTool.timeZoneOffset(gmt_offset) + " to determine image time");
                }
                return d;
            }
            return null;
        } else {
            //just get the date of the file
            return new Date(file.lastModified());
        }
    }

    /**
     * Takes characters 0-3, 5-6, 8-9, 11-12, 14-15 and 17-18 and ignores whatever sits at
     * positions 4, 7, 10, 13 and 16. Input needs at least 19 characters or substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String replaceWildcard(String annoyingDate) {
        String sDate[] = new String[6];
        sDate[0] = annoyingDate.substring(0, 4);
        sDate[1] = annoyingDate.substring(5, 7);
        sDate[2] = annoyingDate.substring(8, 10);
        sDate[3] = annoyingDate.substring(11, 13);
        sDate[4] = annoyingDate.substring(14, 16);
        sDate[5] = annoyingDate.substring(17, 19);
        return sDate[0] + "*" + sDate[1] + "*" + sDate[2] + "*" + sDate[3] + "*" + sDate[4] + "*" + sDate[5];
    }


    /**
     * The divisor is 86,400,000 milliseconds per day and fits in an int. Example: a Date at 0 ms
     * gives 25569.0, and 12 hours later gives 25569.5.
     */
    public static double daysSince1900(Date d) {
        return (double) d.getTime() / (1000 * 60 * 60 * 24) + 25569.000000000000;
    }

    /**
     * Inverse of daysSince1900: 25570.25 gives 1.25 days, or 108,000,000 ms. The long cast drops
     * any fraction of a millisecond.
     */
    public static Date millisSince1970(double dblDate) {
        double s = (dblDate - 25569.000000000000);
        return new Date((long) (s * 1000 * 60 * 60 * 24));
    }


    /**
     * Returns true only when the latitude and longitude tags and their refs are all present and
     * read without error. The StringReplacer is updated only at the end, so a false result leaves
     * it unchanged.
     */
    public static boolean useEmbedGPSInfo(File f, StringReplacer sr) {
        PrintStream out = System.out;
        try {
            System.out.println("Reading Embedded GPS Information");
            // Stdout is muted while the library reads; the catch below restores it if it throws.
            System.setOut(new PrintStream(new NullOutputStream()));
            Metadata metadata = JpegMetadataReader.readMetadata(f);
            System.setOut(out);
            Directory directory = metadata.getDirectory(GpsDirectory.class);
            String sGPSLat = directory.getString(GpsDirectory.TAG_GPS_LATITUDE);
            String sGPSLatRef = directory.getString(GpsDirectory.TAG_GPS_LATITUDE_REF);
            String sGPSLong = directory.getString(GpsDirectory.TAG_GPS_LONGITUDE);
            String sGPSLongRef = directory.getString(GpsDirectory.TAG_GPS_LONGITUDE_REF);
            String sGPSAlt = directory.getString(GpsDirectory.TAG_GPS_ALTITUDE);
            System.out.println("Latitude " + sGPSLat);
            System.out.println("Latitude Ref" + sGPSLatRef);
            System.out.println("Longitude " + sGPSLong);
            System.out.println("Longitude Ref" + sGPSLongRef);
            System.out.println("Altitude " + sGPSAlt);
            //we need latitude and longitude
            if (sGPSLat == null || sGPSLatRef == null) return false;
            //in degrees min seconds to start with
            Rational rLatDMS[] = directory.getRationalArray(GpsDirectory.TAG_GPS_LATITUDE);
            // Degrees, minutes and seconds are folded into decimal degrees. Example: 33, 52, 4.5
            // gives 33 + 0.8667 + 0.00125, about 33.868, and a ref of "S" makes it -33.868.
            double dbLat = rLatDMS[0].doubleValue() + rLatDMS[1].doubleValue() / 60 + rLatDMS[2].doubleValue() / 3600;
            if (sGPSLatRef.equalsIgnoreCase("S")) {
                dbLat = dbLat * -1.00;
            }
            //we need latitude and longitude
            if (sGPSLong == null || sGPSLongRef == null) return false;
            //in degrees min seconds to start with
            Rational rLongDMS[] = directory.getRationalArray(GpsDirectory.TAG_GPS_LONGITUDE);
            double dbLong = rLongDMS[0].doubleValue() + rLongDMS[1].doubleValue() / 60 + rLongDMS[2].doubleValue() / 3600;
            if (sGPSLongRef.equalsIgnoreCase("W")) {
                dbLong = dbLong * -1.00;
            }
            double dbAlt = 0;
            //altitude might not be there
            if (sGPSAlt != null) {
                //convert from metres to feet
                dbAlt = directory.getDouble(GpsDirectory.TAG_GPS_ALTITUDE) / 0.3048;
            }
            LatLong ll = new LatLong(dbLat, dbLong);
            // The Redfearn object is built from the application properties and converts the
            // decimal position to UTM.
            Redfearn r = new Redfearn(QualaVoMain.properties);
            UTM u = r.getUTMFromLatLong(ll);
            sr.setPhotoLat(dbLat);
            sr.setPhotoLong(dbLong);
            sr.setPhotoHeight(dbAlt);
            sr.setPhotoUTM(u);
            return true;
        } catch (Exception e) {
            System.setOut(out);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Standalone check: reads metadata from a fixed path, printing whether the file exists and any
     * processing error.
     */
    public static void main(String[] args) {
        File f = new File("c:/documents and settings/user/desktop/test.jpg");
        System.out.println("" + f.exists());
        try {
            JpegMetadataReader.readMetadata(f);
        } catch (JpegProcessingException e) {
            e.printStackTrace();
        }
    }
}
