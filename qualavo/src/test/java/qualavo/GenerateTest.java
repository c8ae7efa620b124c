/*
 * End-to-end tests of a generation run. Each test writes into inihelp the track, image and
 * other-file lists that QualaVoMain.main reads when given the argument g, sets properties, runs,
 * and then checks the waypoint file or other outputs. setUp reloads the settings, sets the camera
 * offset to zero, and points the waypoint file and the watermark folder into the temporary folder.
 * The straight ten-minute track lets expected positions follow by simple proportion from the photo
 * time.
 */
package qualavo;

import static org.junit.jupiter.api.Assertions.*;

import com.velrelia.OziAPI;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generation, run as "QualaVoMain g" with the saved lists in inihelp. */
class GenerateTest {
	/**
	 * Epoch milliseconds of the track's first point, 07:00 UTC on the photos' day.
	 */
	static final long T0 = Instant.parse("2020-05-06T07:00:00Z").toEpochMilli();
	@TempDir
	File dir;
	Properties p;
	File wpt;

	@BeforeEach
	void setUp() throws Exception {
		QualaVoMain.loadProperties();
		p = QualaVoMain.properties;
		p.setProperty("firstrun", "false");
		p.setProperty("camera_utc_offset", "0");
		p.setProperty("raw_computer_offset", "1");
		wpt = new File(dir, "out.wpt");
		p.setProperty("waypoint_file", wpt.getPath());
		p.setProperty("watermarkpath", dir.getPath());
	}

	/** A track from (-33, 151, 100 ft) at T0 to (-33.1, 151.2, 200 ft) ten minutes later. */
	File track() throws Exception {
		return TestPhotos.plt(dir, "t.plt", "WGS 84", new double[] {-33, 151, 100, T0},
			new double[] {-33.1, 151.2, 200, T0 + 600000});
	}

	/**
	 * With camera_utc_offset at 0, a time of 07:05:00 lies five minutes, or halfway, along the
	 * track.
	 */
	File photo(String name, String time) throws Exception {
		return TestPhotos.jpeg(dir, name + ".jpg", "2020:05:06 " + time, null);
	}

	static void list(String name, File... files) throws Exception {
		// Each list file is overwritten under the working folder's inihelp, one path per line.
		PrintStream out = new PrintStream(System.getProperty("user.dir") + "/inihelp/" + name);
		for (File f : files)
			out.println(f.getPath());
		out.close();
	}

	List<String> run(File[] tracks, File[] images, File... others) throws Exception {
		list("savedTracks.opt", tracks);
		list("savedImages.opt", images);
		list("savedOther.opt", others);
		QualaVoMain.main(new String[] {"g"});
		return Files.readAllLines(wpt.toPath());
	}

	@Test
	void placesPhotosOnTrackWithCameraOffsetAndTimeDelta() throws Exception {
		p.setProperty("camera_utc_offset", "7200000");
		p.setProperty("timedelta", "-60");
		// 09:03 at UTC+2, less 60 s, is 07:02 UTC: a fifth of the way along the track
		File in = photo("in", "09:03:00");
		List<String> l = run(new File[] {track()},
			new File[] {photo("before", "09:00:30"), in, photo("after", "09:11:30")});
		// The photo before the track (09:00:30 less 60 s is 06:59:30 UTC) and the one after it
		// (07:10:30 UTC) get no waypoint, so the file holds four header lines and one waypoint.
		assertEquals(5, l.size());
		assertEquals("WGS 84", l.get(1));
		String[] f = l.get(4).split(",");
		assertEquals("1", f[0]);
		assertEquals("in", f[1]);
		assertEquals("-33.020000", f[2]);
		assertEquals("151.040000", f[3]);
		assertEquals((T0 + 120000) / 86400000.0 + 25569, Double.parseDouble(f[4]), 1e-6);
		// Field 14 is the altitude a fifth of the way from 100 to 200, and field 21 is the photo's
		// absolute path.
		assertEquals("120", f[14]);
		assertEquals(in.getAbsolutePath(), f[21]);
	}

	@Test
	void placesOtherFilesByTheirDate() throws Exception {
		File note = new File(dir, "note.txt");
		Files.writeString(note.toPath(), "x");
		// The other file is placed by its modification time: T0 plus five minutes is halfway, at
		// -33.05, 151.1.
		note.setLastModified(T0 + 300000);
		List<String> l = run(new File[] {track()}, new File[0], note);
		assertEquals(5, l.size());
		assertTrue(l.get(4).startsWith("1,note,-33.050000,151.100000,"), l.get(4));
	}

	@Test
	void writesNewWaypointFileThenAppendsWithOffsetNum() throws Exception {
		// The first run replaces the old content with a fresh header. With append_waypoint on, the
		// second run adds one line, giving four header lines and two waypoints. Because
		// resetOffsetNum is false, the numbering continues from 1 to 2, and offsetNum keeps the
		// last number.
		Files.writeString(wpt.toPath(), "old\n");
		p.setProperty("resetOffsetNum", "false");
		File[] t = {track()}, i = {photo("in", "07:05:00")};
		run(t, i);
		p.setProperty("append_waypoint", "true");
		List<String> l = run(t, i);
		assertEquals(6, l.size());
		assertEquals("VelreLia Waypoint File Version 1.1", l.get(0));
		assertTrue(l.get(4).startsWith("1,in,"));
		assertTrue(l.get(5).startsWith("2,in,"));
		assertEquals("2", p.getProperty("offsetNum"));
	}

	File map() throws Exception {
		// A map file with CRLF line ends, two existing map features numbered 1 and 2, and track
		// and image-size lines after the features.
		File map = new File(dir, "in.map");
		Files.writeString(map.toPath(), "VelreLia Map Data File Version 2.2\r\nT\r\nt.png\r\n1 ,Map Code,\r\n"
			+ "Ord Srvy Grt Britn,WGS 84,0,0,WGS 84\r\nMap Feature = MF ; Map Comment = MC\r\n"
			+ "MF,1,a,51.5,-0.1\r\nf\r\nc\r\nMF,2,b,51.5,-0.1\r\nf\r\nc\r\n"
			+ "Track File = TF\r\nIWH,Map Image Width/Height,100,100\r\n");
		p.setProperty("generate_mapfeature", "true");
		p.setProperty("input_map_file", map.getPath());
		p.setProperty("output_map_file", new File(dir, "out.map").getPath());
		return map;
	}

	@Test
	void writesMapFeaturesIntoCopyOfMapInItsDatum() throws Exception {
		map();
		File t = TestPhotos.plt(dir, "uk.plt", "WGS 84", new double[] {51.5, -0.1, 0, T0},
			new double[] {51.6, -0.2, 0, T0 + 600000});
		String wp = run(new File[] {t}, new File[] {photo("in", "07:05:00")}).get(4);
		assertTrue(wp.startsWith("1,in,51.550000,-0.150000,"), wp);
		String out = Files.readString(new File(dir, "out.map").toPath());
		// The new feature gets number 3 and follows feature 2 directly. Its coordinates are close
		// to the WGS 84 position but not equal to it, so they have been converted to the map's
		// datum, and the lines after the features are copied unchanged.
		int mf = out.indexOf("MF, 3,in,");
		assertTrue(out.substring(0, mf).endsWith("MF,2,b,51.5,-0.1\r\nf\r\nc\r\n"), out);
		String[] f = out.substring(mf).split(",");
		assertEquals(51.55, Double.parseDouble(f[3]), 0.01);
		assertNotEquals(51.55, Double.parseDouble(f[3]), 1e-5);
		assertNotEquals(-0.15, Double.parseDouble(f[4]), 1e-5);
		assertTrue(out.endsWith("Track File = TF\r\nIWH,Map Image Width/Height,100,100\r"), out);
	}

	@Test
	void copiesImagesResizedWatermarkedWithThumbnail() throws Exception {
		// The resized copy comes out 32 by 24, with its long side at resizeImageSize.
		p.setProperty("watermark", "true");
		p.setProperty("watermarkfile", "&fnmx_c.jpg");
		p.setProperty("resizeImage", "true");
		p.setProperty("resizeImageSize", "32");
		Properties w = QualaVoMain.watermarkProperties;
		// A 32x12 watermark background sits at the top-left corner. backColor 16711680 is
		// 0xFF0000, so the pixel at (3, 4) inside the box should read as strongly red.
		w.setProperty("locx", "0");
		w.setProperty("locy", "0");
		w.setProperty("verticalAlign", "0");
		w.setProperty("backsizex", "32");
		w.setProperty("backsizey", "12");
		w.setProperty("backColor", "16711680");
		w.setProperty("backAlpha", "1");
		w.setProperty("textx", "1");
		w.setProperty("text", "&n");
		run(new File[] {track()}, new File[] {photo("in", "07:05:00")});
		ImageReader r = ImageIO.getImageReadersBySuffix("jpg").next();
		ImageInputStream s = ImageIO.createImageInputStream(new File(dir, "in_c.jpg"));
		r.setInput(s);
		assertEquals(32, r.getWidth(0));
		assertEquals(24, r.getHeight(0));
		assertTrue(r.getNumThumbnails(0) > 0);
		int rgb = r.read(0).getRGB(3, 4);
		s.close();
		// JPEG compression shifts colours, so the check allows a range: red above 200 and green
		// below 80.
		assertTrue((rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 80, Integer.toHexString(rgb));
	}

	@Test
	void copiesWatermarkedImagesPastAnUndecodableOne() throws Exception {
		p.setProperty("watermark", "true");
		p.setProperty("watermarkfile", "&fnmx_c.jpg");
		// The file has a date but its image cannot be decoded; it gets no watermarked copy, and
		// the run still copies the next photo.
		File broken = TestPhotos.undecodable(dir, "broken.jpg", "2020:05:06 07:01:00");
		run(new File[] {track()}, new File[] {broken, photo("in", "07:02:00")});
		assertFalse(new File(dir, "broken_c.jpg").exists());
		assertTrue(new File(dir, "in_c.jpg").isFile());
	}

	@Test
	void runsPreAndPostCommandFilesWithCodesReplaced() throws Exception {
		File pre = new File(dir, "pre.txt"), post = new File(dir, "post.txt");
		// Codes are expanded per photo in the post file, so &fnmx creates a.done and b.done, while
		// the pre file creates pre.done.
		Files.writeString(pre.toPath(), "touch " + dir + "/pre.done\n");
		Files.writeString(post.toPath(), "# comment\ntouch " + dir + "/&fnmx.done\n");
		p.setProperty("run_exec_pre", "true");
		p.setProperty("batch_exec_path_pre", pre.getPath());
		p.setProperty("run_exec", "true");
		p.setProperty("batch_exec_path", post.getPath());
		p.setProperty("batchExecWaitMillis", "20000");
		run(new File[] {track()}, new File[] {photo("a", "07:01:00"), photo("b", "07:02:00")});
		for (String n : new String[] {"pre", "a", "b"})
			assertTrue(new File(dir, n + ".done").exists(), n);
	}

	@Test
	void takesPositionsFromEmbeddedGps() throws Exception {
		// With useEmbedGPSCoord on, positions come from the photo's own GPS tags and no track is
		// needed; the photo without GPS gets no waypoint. Field 10 shows the EXIF latitude
		// reference S, and field 14 shows 405, which is 123.45 m in feet.
		p.setProperty("useEmbedGPSCoord", "true");
		QualaVoMain.outputProperties.setProperty("Description", "&exif[Gps.GPS_LATITUDE_REF]");
		File g = TestPhotos.jpeg(dir, "g.jpg", "2020:05:06 07:05:00", new double[] {-33.5, 151.25, 123.45});
		List<String> l = run(new File[0], new File[] {g, photo("nogps", "07:05:00")});
		assertEquals(5, l.size());
		assertTrue(l.get(4).startsWith("1,g,-33.500000,151.250000,"), l.get(4));
		assertEquals("S", l.get(4).split(",")[10]);
		assertEquals("405", l.get(4).split(",")[14]);
	}

	@Test
	void embeddedGpsPlacesMapFeaturesAndKeepsOutputAfterUnreadableFile() throws Exception {
		map();
		p.setProperty("useEmbedGPSCoord", "true");
		p.setProperty("imageexifdate", "false");
		// A file that is not a JPEG comes before the GPS photo. The run must still write the later
		// map feature and leave System.out as it was.
		File notJpeg = new File(dir, "x.jpg");
		Files.writeString(notJpeg.toPath(), "not a photo");
		PrintStream out = System.out;
		run(new File[0], new File[] {notJpeg, TestPhotos.jpeg(dir, "g.jpg", null, new double[] {-33.5, 151.25})});
		assertSame(out, System.out);
		String mf = Files.readString(new File(dir, "out.map").toPath());
		String[] f = mf.substring(mf.indexOf("MF, 3,g,")).split(",");
		assertEquals(-33.5, Double.parseDouble(f[3]), 0.01);
		assertEquals(151.25, Double.parseDouble(f[4]), 0.01);
	}

	@Test
	void loadsResultsIntoVelreLia() throws Exception {
		map();
		// These flags load the map, the waypoints and the tracks into the running program through
		// OziAPI. The saved track has eight lines: six header lines and two points.
		p.setProperty("loadwptozi", "true");
		p.setProperty("loadmfozi", "true");
		p.setProperty("loadtracks", "true");
		OziAPI.clearWaypoints();
		run(new File[] {track()}, new File[] {photo("in", "07:05:00")});
		assertEquals(p.getProperty("output_map_file"), OziAPI.getMapFilePath());
		assertTrue(OziAPI.getWaypointNumberFromName("in") > 0);
		File saved = new File(dir, "saved.plt");
		OziAPI.saveTrackFile(1, saved.getPath());
		assertEquals(8, Files.readAllLines(saved.toPath()).size());
	}

	@Test
	void unregisteredRunPlacesOnlyFiveImages() throws Exception {
		// Seven photos a minute apart, all on the track. The expected count, four header lines
		// plus five waypoints, shows that the run stops placing photos after five.
		File[] i = new File[7];
		for (int k = 0; k < 7; k++)
			i[k] = photo("p" + k, "07:0" + k + ":30");
		assertEquals(4 + 5, run(new File[] {track()}, i).size());
	}
}
