/*
 * Tests the photo waypoint browser: paging, thumbnail clicks that set filter properties and open a
 * preview, and the date and distance filters. The static helpers are shared with the HTML and KMZ
 * tests. wpt writes a waypoint file with one generated JPEG per row. settings loads the defaults
 * and points the program at that file, with filters and click actions off and two images per page.
 * Everything flows through the static QualaVoMain.properties, so settings must run before a
 * PhotoWaypointGUI is shown.
 */
package qualavo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Photo Waypoint Browser. */
class PhotoWaypointBrowserTest {

	/** 2008-01-01 12:00 UTC as a waypoint file day number, and in milliseconds. */
	static final double DAY = 39448.5;
	/**
	 * Tests add 86400000 ms per day, matching a step of 1 in DAY.
	 */
	static final long MILLIS = 1199188800000L;

	@TempDir
	File dir;

	/** A waypoint file with a photo per row "name,lat,lon,days" (dir/name.jpg). */
	static File wpt(File dir, String... rows) throws IOException {
		// The four header lines are why readers of this file start at line index 4.
		StringBuilder sb = new StringBuilder("Waypoint File Version 1.1\nWGS 84\nReserved 2\nReserved 3\n");
		int n = 0;
		for (String row : rows) {
			String name = row.substring(0, row.indexOf(','));
			// Every photo gets the same EXIF time, so the tests tell photos apart only by the day
			// field in their row.
			File photo = TestPhotos.jpeg(dir, name + ".jpg", "2008:01:01 12:00:00", null);
			// Rows are numbered from 1, and each row's photo path follows a run of fixed filler
			// fields.
			sb.append(++n).append(',').append(row).append(",0,1,3,0,65535,").append(name)
				.append(",0,0,0,-777,6,0,17,0,10.0,2,").append(photo.getPath()).append(",,\n");
		}
		File f = new File(dir, "photos.wpt");
		Files.writeString(f.toPath(), sb);
		return f;
	}

	/** Start-up defaults, then a run on the given waypoint file: no filters, no click actions. */
	static void settings(File wpt) {
		// Defaults are loaded first so the overrides below take precedence.
		QualaVoMain.loadProperties();
		QualaVoMain.checkFirstRun();
		Properties p = QualaVoMain.properties;
		p.setProperty("waypoint_file", wpt.getPath());
		for (String k : new String[] {"filterbydate", "filterbyloc", "browserOpenImage",
				"browserfiltertimefrom", "browserfiltertimeto", "browserfilterloc", "save_html_map"})
			p.setProperty(k, "false");
		// Two per page, so the three photos fill two pages.
		p.setProperty("browseNumImg", "2");
		p.setProperty("offsetNum", "0");
	}

	/**
	 * Depth-first search that adds every nested component of the given type, in component order,
	 * to found and returns it.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) find((Container) k, type, found);
		}
		return found;
	}

	static String pagingText(PhotoWaypointGUI gui) {
		for (JLabel l : find(gui.getContentPane(), JLabel.class, new ArrayList<>()))
			if (l.getText().startsWith("Displaying")) return l.getText();
		return null;
	}

	static JButton button(PhotoWaypointGUI gui, String text) {
		for (JButton b : find(gui.getContentPane(), JButton.class, new ArrayList<>()))
			if (text.equals(b.getText())) return b;
		return null;
	}

	@BeforeEach
	void setUp() throws IOException {
		// The photos are 0.01 degrees of latitude apart going north, and one day apart.
		settings(wpt(dir, "a,52.0,-1.0," + DAY, "b,52.01,-1.0," + (DAY + 1), "c,52.02,-1.0," + (DAY + 2)));
	}

	@Test
	void browsesPagesAndClickSetsFiltersAndOpensImage() {
		PhotoWaypointGUI gui = new PhotoWaypointGUI();
		gui.showGUI();
		// "unfilterd" is the label's text exactly as the browser shows it.
		assertEquals("Displaying 1 to 2 of 3 images (3 unfilterd)", pagingText(gui));
		assertEquals(2, find(gui.getContentPane(), ThumbnailButton.class, new ArrayList<>()).size());
		button(gui, "Next").doClick();
		assertEquals("Displaying 3 to 3 of 3 images (3 unfilterd)", pagingText(gui));
		assertFalse(button(gui, "Next").isEnabled());
		assertTrue(button(gui, "Previous").isEnabled());

		Properties p = QualaVoMain.properties;
		p.setProperty("browserfilterloc", "true");
		p.setProperty("browserfiltertimefrom", "true");
		p.setProperty("browserOpenImage", "true");
		p.setProperty("internal_preview", "true");
		QualaVoGUI.icon = new ImageIcon(new java.awt.image.BufferedImage(1, 1, 1));
		// After Next, the page holds only c, so the first thumbnail is c. Its latitude 52.02 and
		// its time, two days after a, become the filter values.
		find(gui.getContentPane(), ThumbnailButton.class, new ArrayList<>()).get(0).doClick();
		assertEquals(52.02, Double.parseDouble(p.getProperty("filterlat")));
		assertEquals(MILLIS + 2 * 86400000L, Long.parseLong(p.getProperty("filterdatefrom")));
		assertTrue(ThumbnailButton.imageFrame.isVisible());
		ThumbnailButton.imageFrame.dispose();

		// the date filter, from the clicked photo's time on, leaves only c
		p.setProperty("filterbydate", "true");
		p.setProperty("filterdateto", "" + (MILLIS + 5 * 86400000L));
		gui.updateTimes();
		button(gui, "Apply").doClick();
		// With the range from MILLIS plus 2 days to MILLIS plus 5 days, only c remains.
		assertEquals("Displaying 1 to 1 of 1 images (3 unfilterd)", pagingText(gui));
		gui.dispose();
	}

	@Test
	void dateFilterBoundsAreInclusive() throws IOException {
		PhotoWaypointGUI gui = new PhotoWaypointGUI();
		OziWaypoint a = new OziWaypoint(Files.readAllLines(new File(dir, "photos.wpt").toPath()).get(4));
		Properties p = QualaVoMain.properties;
		p.setProperty("filterbydate", "true");
		p.setProperty("filterdatefrom", "" + MILLIS);
		p.setProperty("filterdateto", "" + MILLIS);
		// Both bounds are inclusive: when from and to both equal a's time, a is kept, and moving
		// either bound 1 ms past that time drops it.
		assertTrue(gui.meetsFilterConditions(a));
		p.setProperty("filterdatefrom", "" + (MILLIS + 1));
		assertFalse(gui.meetsFilterConditions(a));
		p.setProperty("filterdatefrom", "" + MILLIS);
		p.setProperty("filterdateto", "" + (MILLIS - 1));
		assertFalse(gui.meetsFilterConditions(a));
		gui.dispose();
	}

	@Test
	void distanceFilterKeepsPointsWithinTheDistance() throws IOException {
		PhotoWaypointGUI gui = new PhotoWaypointGUI();
		Properties p = QualaVoMain.properties;
		p.setProperty("filterbyloc", "true");
		p.setProperty("filterlat", "52.0");
		p.setProperty("filterlong", "-1.0");
		p.setProperty("filterdist", "1200"); // b is about 1112 m from a, c twice that
		p.setProperty("browseNumImg", "10");
		gui.showGUI();
		// 1200 m keeps a at 0 m and b. With ten per page everything fits, so Next is disabled.
		assertEquals("Displaying 1 to 2 of 2 images (3 unfilterd)", pagingText(gui));
		assertFalse(button(gui, "Next").isEnabled());
		p.setProperty("filterdist", "1000");
		// fileChanged reapplies the filters after the property change without showing the window
		// again.
		gui.fileChanged(false);
		assertEquals("Displaying 1 to 1 of 1 images (3 unfilterd)", pagingText(gui));
		gui.dispose();
	}

	@Test
	void waypointLinesReadEmptyAndLastFieldsAndSameDatesSortBothWays() {
		// The empty field reads as proximity distance 0, and the last field is read as the symbol
		// name.
		OziWaypoint a = new OziWaypoint("1,a,52.0,-1.0,39448.5,0,1,4,0,65535,a,0,0,,-777,6,0,17,0,10.0,2,/p/a.jpg,,sym");
		assertEquals(0, a.proximityDistance);
		assertEquals("sym", a.proximitySymbolName);
		// b has a's day and a row that ends after the date field. The compare results show that
		// equal dates still order a before b and never give 0, so a TreeSet keeps both.
		OziWaypoint b = new OziWaypoint("2,b,52.1,-1.1,39448.5,");
		assertEquals(-1, a.compareTo(b));
		assertEquals(1, b.compareTo(a));
	}
}
