/*
 * Tests GoogleEarthOutput.createKMLOutput, which writes a KMZ zip holding doc.kml and thumbnail
 * images. waypointsAndTrack writes three photo waypoints and reads them into a sorted set. It
 * registers a three-point track on a fresh QualaVoTool held in QualaVoMain.tool and turns
 * thumbnail copying on. Each test then renders either the bundled basic template or a small
 * hand-written one, and reads doc.kml back out of the zip.
 */
package qualavo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** KMZ generation from the browser's waypoints and the track files. */
class KmzOutputTest {

	/**
	 * A fresh temporary directory for every test keeps the generated photos and zip apart.
	 */
	@TempDir
	File dir;

	/** HTML and KMZ output leave the static quote escaping on. */
	@AfterEach
	void quotesOff() {
		// Output generation leaves this flag on, and it would change string replacement in later
		// tests.
		StringReplacer.escapeQuote = false;
	}

	/** Waypoints a, b, c and a track through them, as the browser hands them on. */
	TreeSet<OziWaypoint> waypointsAndTrack() throws Exception {
		File wpt = PhotoWaypointBrowserTest.wpt(dir, "a,52.0,-1.0,39448.5", "b,52.1,-1.1,39449.5", "c,52.2,-1.2,39450.5");
		PhotoWaypointBrowserTest.settings(wpt);
		TreeSet<OziWaypoint> waypoints = new TreeSet<>();
		for (String line : Files.readAllLines(wpt.toPath()).subList(4, 7))
			waypoints.add(new OziWaypoint(line));
		File plt = new File(dir, "t.plt");
		Files.writeString(plt.toPath(), "Track Point File Version 2.1\nWGS 84\nAltitude is in Feet\nReserved 3\n"
				+ "0,2,255,t,0,0,2,8421376\n3\n"
				+ "52.000000,-1.000000,0,100,39448.4,01-Jan-08,09:36:00\n"
				+ "52.100000,-1.100000,0,100,39449.5,02-Jan-08,12:00:00\n"
				+ "52.200000,-1.200000,0,100,39450.6,03-Jan-08,14:24:00\n");
		// A new tool replaces any track files an earlier test registered, so only this track
		// reaches the output.
		QualaVoMain.tool = new QualaVoTool();
		QualaVoMain.tool.addTrackFile(plt);
		QualaVoMain.properties.setProperty("kmzThumbImageCopy", "true");
		return waypoints;
	}

	@Test
	void kmzHoldsAPlacemarkPerFilteredPhotoAndTheTrackPoints() throws Exception {
		TreeSet<OziWaypoint> waypoints = waypointsAndTrack();
		// the date filter drops c
		QualaVoMain.properties.setProperty("filterbydate", "true");
		QualaVoMain.properties.setProperty("filterdatefrom", "0");
		// MILLIS is a's time and b is one day later, so an upper bound of MILLIS plus one day
		// keeps a and b and drops c, which is two days on.
		QualaVoMain.properties.setProperty("filterdateto", "" + (PhotoWaypointBrowserTest.MILLIS + 86400000L));
		File kmz = new File(dir, "out.kmz");
		try {
			assertTrue(new GoogleEarthOutput(waypoints, null, new File("kmltemplates/basic"), kmz).createKMLOutput());
		} finally {
			// Restored in finally so a failing output call does not leave date filtering on.
			QualaVoMain.properties.setProperty("filterbydate", "false");
		}
		try (ZipFile zip = new ZipFile(kmz)) {
			String doc = new String(zip.getInputStream(zip.getEntry("doc.kml")).readAllBytes(), "UTF-8");
			// Splitting on the tag yields one more piece than there are placemarks.
			assertEquals(3, doc.split("<Placemark>").length - 1, doc); // a, b and the track
			assertTrue(doc.contains("<name>b</name>"));
			assertFalse(doc.contains("<name>c</name>"));
			// Track points come out as longitude,latitude with six decimals, one filled block
			// each.
			assertTrue(doc.contains("-1.000000,52.000000\n\n-1.100000,52.100000\n\n-1.200000,52.200000"), doc);
			assertNotNull(zip.getEntry("images/a_small.jpg"));
			assertNotNull(zip.getEntry("images/splash_small.jpg"));
		}
	}

	@Test
	void numberedThumbAndTrackPointPlaceholdersUseTheirOwnTemplates() throws Exception {
		File t = new File(dir, "tpl");
		t.mkdirs();
		// The "@@thumb10" line is repeated once per waypoint from thumb10.kml, and the "@@tkpnt0"
		// line once per track point from tkpnt0.kml.
		Files.writeString(new File(t, "doc.kml").toPath(), "<a>@@thumb10</a>\n<b>@@tkpnt0</b>\n");
		Files.writeString(new File(t, "thumb10.kml").toPath(), "@@name");
		Files.writeString(new File(t, "tkpnt0.kml").toPath(), "@@lat");
		File kmz = new File(dir, "out.kmz");
		assertTrue(new GoogleEarthOutput(waypointsAndTrack(), null, t, kmz).createKMLOutput());
		try (ZipFile zip = new ZipFile(kmz)) {
			String doc = new String(zip.getInputStream(zip.getEntry("doc.kml")).readAllBytes(), "UTF-8");
			// Each filled copy ends with a newline before the rest of its line. Carriage returns
			// are stripped so the check ignores platform line endings.
			assertEquals("<a>a\n</a>\n<a>b\n</a>\n<a>c\n</a>\n<b>52.000000\n</b>\n<b>52.100000\n</b>\n<b>52.200000\n</b>\n",
					doc.replace("\r", ""));
		}
	}
}
