package qualavo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Reads the points of .plt track files: 6 header lines with the datum on the 2nd, then
 * "lat,lon,code,altitude feet,days since 30 Dec 1899,...". The points of all files are kept in
 * time order.
 */
public class TrackReader {
	private ArrayList points = new ArrayList();
	private String datum = "WGS 84";

	public void clearPoints() {
		points.clear();
	}

	public boolean readPointsFromFile(File file) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			int lineNum = 0;
			while ((line = in.readLine()) != null) {
				lineNum++;
				// There is one datum for the whole reader, so the file read last sets it for the
				// points of every file.
				if (lineNum == 2) {
					datum = line.trim();
				}
				// The first six lines are header, including the datum line.
				if (lineNum <= 6) {
					continue;
				}
				String[] f = line.split(",");
				// Lines with fewer than five fields are skipped. A number that cannot be parsed
				// ends the file with false; points added before that stay in the list, and the
				// sort is skipped.
				if (f.length < 5) {
					continue;
				}
				LatLong ll = new LatLong(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()));
				double time = ImageDateReader.millisSince1970(Double.parseDouble(f[4].trim())).getTime();
				points.add(new TrackPoint(ll, Double.parseDouble(f[3].trim()), time, file));
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Sorting after every file keeps all points in time order. The sort is stable, so points
		// with equal times keep their read order.
		Collections.sort(points, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((TrackPoint) a).getTime(), ((TrackPoint) b).getTime());
			}
		});
		return true;
	}

	public int getNumPoints() {
		return points.size();
	}

	/**
	 * There must be at least one point, or get throws IndexOutOfBoundsException; getLast is the
	 * same.
	 */
	public TrackPoint getFirst() {
		return (TrackPoint) points.get(0);
	}

	public TrackPoint getLast() {
		return (TrackPoint) points.get(points.size() - 1);
	}

	public double getEarliestTime() {
		return getFirst().getTime();
	}

	public double getLatestTime() {
		return getLast().getTime();
	}

	public String getDatum() {
		return datum;
	}

	public Iterator getPointIterator() {
		return points.iterator();
	}

	/**
	 * Returns the last point at or before the time and the first point after it; either may be
	 * null. Null when there are no points.
	 */
	public TrackPoint[] getPointBeforeAfter(double time) {
		if (points.isEmpty()) {
			return null;
		}
		TrackPoint[] pair = new TrackPoint[2];
		for (int i = 0; i < points.size(); i++) {
			TrackPoint p = (TrackPoint) points.get(i);
			// Relies on time order, and a point at exactly the time counts as before. For times
			// 10, 20, 30: 20 gives [20, 30], 5 gives [null, 10] and 35 gives [30, null].
			if (p.getTime() <= time) {
				pair[0] = p;
			} else {
				pair[1] = p;
				break;
			}
		}
		return pair;
	}
}
