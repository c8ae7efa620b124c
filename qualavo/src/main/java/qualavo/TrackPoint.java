package qualavo;

import java.io.File;

/**
 * A point of a track file: position, height in feet, time in milliseconds since 1970 and the
 * file it was read from.
 */
public class TrackPoint {
	private LatLong latLong;
	private double height;
	/**
	 * Milliseconds held as a double; callers cast it to long to build a Date.
	 */
	private double time;
	private File file;

	public TrackPoint(LatLong latLong, double height, double time, File file) {
		this.latLong = latLong;
		this.height = height;
		this.time = time;
		this.file = file;
	}

	public LatLong getLatLong() {
		return latLong;
	}

	public double getHeight() {
		return height;
	}

	public double getTime() {
		return time;
	}

	public File getFile() {
		return file;
	}

	public String toString() {
		// The time is cast to long, so any fraction of a millisecond is dropped.
		return latLong + " Height:" + height + " Time:" + new java.util.Date((long) time);
	}
}
