/*
 * Exercises PhotoWaypointGUI.createHTMLOutput end to end. Each test writes a two-photo waypoint
 * file and its settings through PhotoWaypointBrowserTest's helpers, opens the browser, renders a
 * template directory into a temporary output folder, and then checks the written pages, the copied
 * images and the saved map. The tests share QualaVoMain.properties and the static
 * StringReplacer.escapeQuote. Each one resets what it changes, in a finally block or after each
 * test, so later tests do not depend on run order.
 */
package qualavo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrelia.OziAPI;

/** HTML generation from the browser. */
class HtmlOutputTest {

	/**
	 * JUnit gives every test its own temporary directory, so waypoint files, photos and output
	 * never clash between tests.
	 */
	@TempDir
	File dir;

	/** HTML and KMZ output leave the static quote escaping on. */
	@AfterEach
	void quotesOff() {
		// Reset after every test, because output generation leaves it true and it would otherwise
		// change string replacement in tests that run later.
		StringReplacer.escapeQuote = false;
	}

	static String read(File f) throws IOException {
		return Files.readString(f.toPath());
	}

	static int count(String s, String part) {
		// Counts occurrences by splitting on the quoted literal, so regex characters in part are
		// taken literally. The limit -1 keeps trailing empty pieces, so a match at the very end
		// still counts: "xax" split on "x" gives 3 pieces, which is 2 matches.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** The browser on a file of photos a and b, as after opening it. */
	PhotoWaypointGUI browser(String a, String b) throws IOException {
		// Rows are "name,lat,lon,days", and the day numbers are one day apart, so a comes before
		// b.
		PhotoWaypointBrowserTest.settings(PhotoWaypointBrowserTest.wpt(dir, "a," + a + ",39448.5", "b," + b + ",39449.5"));
		PhotoWaypointGUI gui = new PhotoWaypointGUI();
		// showGUI loads the waypoint file named in the settings, and createHTMLOutput works on
		// what was loaded, so it must be called first.
		gui.showGUI();
		return gui;
	}

	@Test
	void basicTemplateWritesIndexPagesThumbnailsAndPhotos() throws IOException {
		PhotoWaypointGUI gui = browser("52.0,-1.0", "52.1,-1.1");
		File out = new File(dir, "html");
		assertTrue(gui.createHTMLOutput(new File("htmltemplates/basic"), out));
		String index = read(new File(out, "index.html"));
		assertEquals(1, count(index, "href=\"images/a.html\""));
		assertEquals(1, count(index, "href=\"images/b.html\""));
		// Photos appear in the index in the browser's order, a before b.
		assertTrue(index.indexOf("images/a.html") < index.indexOf("images/b.html"));
		assertTrue(read(new File(out, "images/b.html")).contains("<img src=\"b.jpg\""));
		for (String f : new String[] {"a.jpg", "a_small.jpg", "b.jpg", "b_small.jpg", "splash_small.jpg"})
			assertTrue(new File(out, "images/" + f).isFile(), f);
		gui.dispose();
	}

	@Test
	void thumbLinesAreFilledOncePerPhotoInEveryIndexPage() throws IOException {
		PhotoWaypointGUI gui = browser("52.0,-1.0", "52.1,-1.1");
		File t = new File(dir, "tpl");
		t.mkdirs();
		// The "@@thumb17" line is repeated once per photo with the filled thumb17.html, while the
		// plain "@@thumb" line takes thumb.html. The expected text shows @@n as the 1-based
		// position, and "$1" passes through unchanged rather than acting as a group reference.
		Files.writeString(new File(t, "index.html").toPath(), "top\n<ul>@@thumb17</ul>\n@@thumb\nend\n");
		Files.writeString(new File(t, "index2.html").toPath(), "@@thumbs\n");
		Files.writeString(new File(t, "thumb17.html").toPath(), "<li>@@n @@name $1</li>");
		Files.writeString(new File(t, "thumb.html").toPath(), "[@@fnmx]");
		Files.writeString(new File(t, "full.html").toPath(), "@@name\n");
		File out = new File(dir, "html");
		assertTrue(gui.createHTMLOutput(t, out));
		assertEquals("top\n<ul><li>1 a $1</li>\n</ul>\n<ul><li>2 b $1</li>\n</ul>\nend\n",
				read(new File(out, "index.html")).replace("\r", ""));
		// A placeholder that merely starts with "@@thumb" is also filled from thumb.html, and each
		// photo's copy ends with a blank line.
		assertEquals("[a]\n\n[b]\n\n", read(new File(out, "index2.html")).replace("\r", ""));
		gui.dispose();
	}

	/**
	 * A 1024 x 1024 map of 0..1 degrees: a photo at pixel (5,100) and one at (300,200). With
	 * buffers 10 and 20 the crop is x 0 (clamped) to 310, y 80 to 220; zoom 2 doubles it.
	 */
	@Test
	void savedMapIsCroppedToThePhotosAndGivesTheirPixelCodes() throws Exception {
		File map = new File(dir, "test.map");
		// The calibration has two corner points on a 1024 x 1024 image: pixel (0,0) is latitude 1,
		// longitude 0, and pixel (1024,1024) is latitude 0, longitude 1.
		Files.writeString(map.toPath(), "Map Data File Version 2.2\ntest\n" + new File(dir, "test.png")
				+ "\n1 ,Map Code,\nWGS 84,WGS 84,   0.0000,   0.0000,WGS 84\nReserved 1\nReserved 2\n"
				+ "Magnetic Variation,,,E\nMap Projection,Latitude/Longitude,PolyCal,No,AutoCalOnly,No,BSBUseWPX,No\n"
				+ "MMPNUM,2\nMMPXY,1,0,0\nMMPXY,2,1024,1024\nMMPLL,1,   0.000000,   1.000000\n"
				+ "MMPLL,2,   1.000000,   0.000000\nIWH,Map Image Width/Height,1024,1024\n");
		OziAPI.loadMap(map.getPath());
		// Photo a maps to x = 0.0048828125 * 1024 = 5 and y = (1 - 0.90234375) * 1024 = 100. Photo
		// b maps to x = 0.29296875 * 1024 = 300 and y = (1 - 0.8046875) * 1024 = 200.
		PhotoWaypointGUI gui = browser("0.90234375,0.0048828125", "0.8046875,0.29296875");
		Properties p = QualaVoMain.properties;
		p.setProperty("save_html_map", "true");
		p.setProperty("crop_html_map", "true");
		p.setProperty("html_map_name", "map.png");
		p.setProperty("crop_html_map_X", "10");
		p.setProperty("crop_html_map_Y", "20");
		p.setProperty("mapZoomFactor", "2");
		File out = new File(dir, "html");
		// The finally block turns map saving off and resets the zoom even if output fails, so
		// later tests do not save maps.
		try {
			assertTrue(gui.createHTMLOutput(new File("htmltemplates/map"), out));
		} finally {
			p.setProperty("save_html_map", "false");
			p.setProperty("mapZoomFactor", "1.0");
		}
		BufferedImage png = ImageIO.read(new File(out, "map.png"));
		// The crop is 310 wide and 140 high, doubled by zoom 2 to 620 x 280.
		assertEquals(620, png.getWidth());
		assertEquals(280, png.getHeight());
		String index = read(new File(out, "index.html"));
		// Pixel codes are relative to the crop and scaled by zoom: a is (5 - 0) * 2 = 10 and (100
		// - 80) * 2 = 40, b is 300 * 2 = 600 and 120 * 2 = 240.
		assertTrue(index.contains("left:10px;top:40px"), index);
		assertTrue(index.contains("left:600px;top:240px"), index);
		gui.dispose();
	}
}
