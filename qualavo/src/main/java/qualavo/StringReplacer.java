/*
 * Expands codes in output text with the values of one current place. processString first swaps
 * each custom string key for its cleaned value, then scans for the prefix and replaces each known
 * code, or an exif[...] tag read from the current file, by its value. The place is set as a whole
 * by setOziWaypoint or setTrackPoint, or field by field through the setters; the UTM position is
 * computed on first use and kept until setPlace clears it. Static distance and bearing helpers sit
 * alongside.
 */
package qualavo;

import com.velrelia.LatLon;
import com.velrelia.OziAPI;
import com.velrelia.OziException;

import java.awt.Point;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.SimpleTimeZone;

/**
 * Replaces the codes (the prefix followed by a code name, e.g. "&lat") in a text by the values of
 * the current place: a photo, a waypoint or a track point.
 */
public class StringReplacer {

	/**
	 * While true, a " in a replaced value becomes \".
	 */
	public static boolean escapeQuote = false;

	/**
	 * The code names, longest first so that a longer name is not read as a shorter one.
	 */
	private static final String[] CODES = {"datum", "date", "desc", "fnme", "fnmx", "name", "utmz",
		"utme", "utmn", "htm", "lat", "lon", "spd", "crs", "wmf", "tff", "taf", "thw", "thh", "ht",
		"dn", "fp", "mx", "my", "nl", "n"};

	private String repChar;
	private String datum = "WGS 84";
	private File file;
	private double time;
	private Date date;
	private int numSuccess;
	private String wmFileName = "";
	private File foreFile;
	private File aftFile;
	private double lat, lon, height, speed, course;
	private UTM utm;
	private String name = "";
	private String desc = "";
	private int thumbWidth, thumbHeight;
	/**
	 * Offsets subtracted from the map pixel before zooming, for the mx and my codes.
	 */
	private int pointXOffset, pointYOffset;

	public StringReplacer(String repChar) {
		this.repChar = repChar;
	}

	/**
	 * Processes the text of key from the properties of the type: 0 general, 1 waypoint file,
	 * 2 map feature, 3 watermark. For types 1 and 2 commas in values are replaced when
	 * replaceComma is set.
	 */
	public String processString(String key, int type) {
		// Any type other than 1, 2 or 3 falls back to the general properties; a missing key gives
		// an empty result.
		Properties p = QualaVoMain.properties;
		if (type == 1) p = QualaVoMain.outputProperties;
		if (type == 2) p = QualaVoMain.mapFeatureProperties;
		if (type == 3) p = QualaVoMain.watermarkProperties;
		boolean commas = (type == 1 || type == 2)
			&& Boolean.valueOf(QualaVoMain.properties.getProperty("replaceComma")).booleanValue();
		return processString(p.getProperty(key), commas);
	}

	public String processString(String text, boolean replaceCommas) {
		if (text == null) return "";
		// Custom strings are replaced before the code scan, so codes inside their values are
		// expanded too.
		for (Iterator i = QualaVoMain.customStringProperties.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.length() > 0)
				text = text.replace(key, clean(QualaVoMain.customStringProperties.getProperty(key), replaceCommas));
		}
		StringBuffer out = new StringBuffer();
		int pos = 0;
		int i;
		// Example with prefix "&": in "at &lat" the code lat matches and becomes a six-decimal
		// latitude; in "&xyz" nothing matches, so the "&" itself is kept and scanning resumes
		// right after it, leaving "xyz" as text.
		while ((i = text.indexOf(repChar, pos)) >= 0) {
			out.append(text.substring(pos, i));
			int c = i + repChar.length();
			pos = c;
			String value = null;
			// An exif tag ends at the first "]" after the prefix; the name between the brackets is
			// looked up in the current file's metadata.
			if (text.startsWith("exif[", c) && text.indexOf(']', c) > 0) {
				int end = text.indexOf(']', c);
				value = GenericImageMetadataReader.getImageMetadata(file, text.substring(c + 5, end));
				pos = end + 1;
			} else {
				for (int k = 0; k < CODES.length; k++) {
					if (text.startsWith(CODES[k], c)) {
						value = value(CODES[k]);
						pos = c + CODES[k].length();
						break;
					}
				}
			}
			// When no value is found the prefix alone is written; for an exif tag its bracketed
			// name has already been skipped.
			out.append(value == null ? repChar : clean(value, replaceCommas));
		}
		out.append(text.substring(pos));
		return out.toString();
	}

	private String clean(String value, boolean replaceCommas) {
		// Commas are replaced before quotes are escaped, so quotes in the comma replacement are
		// escaped too.
		if (replaceCommas)
			value = value.replace(",", QualaVoMain.properties.getProperty("replaceCommaString"));
		if (escapeQuote)
			value = value.replace("\"", "\\\"");
		return value;
	}

	/**
	 * Codes arrive already matched from CODES; any code not handled above, which is mx or my,
	 * falls through to the map pixel lookup at the end.
	 */
	private String value(String code) {
		if (code.equals("lat")) return format("%.6f", lat);
		if (code.equals("lon")) return format("%.6f", lon);
		if (code.equals("ht")) return "" + Math.round(height);
		if (code.equals("htm"))
			return "" + Math.round(height * Double.parseDouble(QualaVoMain.watermarkProperties.getProperty("altConvFactor")));
		if (code.startsWith("utm")) {
			// Computed once per place: setPlace resets it to null, and setPhotoUTM can supply it
			// directly.
			if (utm == null) utm = new Redfearn(QualaVoMain.properties).getUTMFromLatLong(new LatLong(lat, lon));
			if (code.equals("utmz")) return "" + utm.getZone();
			return "" + Math.round(code.equals("utme") ? utm.getEasting() : utm.getNorthing());
		}
		if (code.equals("spd"))
			return format("%.1f", speed * Double.parseDouble(QualaVoMain.properties.getProperty("speedFactor")));
		if (code.equals("crs")) {
			// Course 350 with offset 20 gives 370 % 360 = 10; course -30 with offset 0 stays -30
			// after %, so it becomes 330.
			double c = (course + Double.parseDouble(QualaVoMain.properties.getProperty("bearingOffset"))) % 360;
			return format("%.0f", c < 0 ? c + 360 : c);
		}
		if (code.equals("dn")) return date == null ? "" : format("%.7f", ImageDateReader.daysSince1900(date));
		if (code.equals("date")) {
			if (date == null) return "";
			SimpleDateFormat df = new SimpleDateFormat(QualaVoMain.watermarkProperties.getProperty("dateString"));
			df.setTimeZone(new SimpleTimeZone(Integer.parseInt(QualaVoMain.properties.getProperty("camera_utc_offset")), "CameraTime"));
			return df.format(date);
		}
		if (code.equals("datum")) return datum;
		if (code.equals("fp")) return file == null ? "" : file.getAbsolutePath();
		if (code.equals("fnme")) return file == null ? "" : file.getName();
		if (code.equals("fnmx")) {
			if (file == null) return "";
			String n = file.getName();
			// A dot at index 0, as in ".hidden", keeps the whole name, while "a.b.jpg" becomes
			// "a.b".
			return n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n;
		}
		if (code.equals("wmf")) return wmFileName;
		if (code.equals("tff")) return foreFile == null ? "" : foreFile.getPath();
		if (code.equals("taf")) return aftFile == null ? "" : aftFile.getPath();
		// numSuccess 4 with offsetNum 1 prints 5.
		if (code.equals("n")) return "" + (numSuccess + Integer.parseInt(QualaVoMain.properties.getProperty("offsetNum")));
		if (code.equals("name")) return name;
		if (code.equals("desc")) return desc;
		if (code.equals("thw")) return "" + thumbWidth;
		if (code.equals("thh")) return "" + thumbHeight;
		if (code.equals("nl")) return "\u00d5";
		// mx, my: the pixel on the saved map, less the crop offset, times the zoom factor
		try {
			LatLon ll = new LatLon(datum, lat, lon);
			// The pixel lookup always receives a WGS 84 position, converting first when the place
			// uses another datum.
			if (!datum.equalsIgnoreCase("WGS 84")) ll = (LatLon) OziAPI.convertPositionToDatum(ll, "WGS 84");
			Point p = OziAPI.getPixelXY(ll);
			double zoom = Double.parseDouble(QualaVoMain.properties.getProperty("mapZoomFactor"));
			return "" + (int) ((code.equals("mx") ? p.x - pointXOffset : p.y - pointYOffset) * zoom);
		} catch (OziException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String format(String f, double d) {
		// Locale.US keeps a dot as the decimal separator whatever the default locale.
		return String.format(Locale.US, f, d);
	}

	/**
	 * Makes the waypoint the current place.
	 */
	public void setOziWaypoint(OziWaypoint w) {
		// The waypoint's date goes through millisSince1970, and its attachment name becomes the
		// current file.
		setPlace(w.latitude, w.longitude, w.altitude, ImageDateReader.millisSince1970(w.date), new File(w.fileAttachmentName));
		name = w.name;
		desc = w.description;
	}

	/**
	 * Makes the track point the current place.
	 */
	public void setTrackPoint(TrackPoint p) {
		// The track time, milliseconds held as a double, is truncated to a long for the Date.
		setPlace(p.getLatLong().getLat(), p.getLatLong().getLong(), p.getHeight(), new Date((long) p.getTime()), p.getFile());
	}

	private void setPlace(double lat, double lon, double height, Date date, File file) {
		this.lat = lat;
		this.lon = lon;
		this.height = height;
		this.date = date;
		this.time = date.getTime();
		this.file = file;
		// Clears the cached UTM so utm codes are recomputed for the new position.
		utm = null;
	}

	/**
	 * Metres between two places on a sphere of earthRadius.
	 */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		double r = Double.parseDouble(QualaVoMain.properties.getProperty("earthRadius"));
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		// Haversine distance; Math.min keeps the asin argument at most 1 when rounding pushes it
		// just above, as for nearly opposite points.
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public static double distanceBetween(LatLong a, LatLong b) {
		return distanceBetween(a.getLat(), a.getLong(), b.getLat(), b.getLong());
	}

	/**
	 * The initial bearing in degrees from the first place to the second.
	 */
	public static double course(LatLong a, LatLong b) {
		double p1 = Math.toRadians(a.getLat()), p2 = Math.toRadians(b.getLat());
		double dl = Math.toRadians(b.getLong() - a.getLong());
		// atan2 gives -180 to 180 degrees, east positive; this value is not wrapped to 0 to 360,
		// though the crs code wraps negatives when formatting.
		return Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
			Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public void setImageFile(File file) {
		this.file = file;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setNumSuccess(int numSuccess) {
		this.numSuccess = numSuccess;
	}

	public void incrementNumSuccess() {
		numSuccess++;
	}

	public void setWMFileName(String wmFileName) {
		this.wmFileName = wmFileName;
	}

	public void setForeFile(File foreFile) {
		this.foreFile = foreFile;
	}

	public void setAftFile(File aftFile) {
		this.aftFile = aftFile;
	}

	public void setPhotoLat(double lat) {
		this.lat = lat;
	}

	public void setPhotoLong(double lon) {
		this.lon = lon;
	}

	public double getPhotoLat() {
		return lat;
	}

	public double getPhotoLong() {
		return lon;
	}

	public void setPhotoHeight(double height) {
		this.height = height;
	}

	public void setPhotoUTM(UTM utm) {
		this.utm = utm;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setCourse(double course) {
		this.course = course;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public void setPointXOffset(int x) {
		pointXOffset = x;
	}

	public void setPointYOffset(int y) {
		pointYOffset = y;
	}
}
