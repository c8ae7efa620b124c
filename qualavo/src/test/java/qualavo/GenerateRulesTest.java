/*
 * Unit tests for three pieces of generation: reading a photo's EXIF date as UTC, finding the track
 * points around a time, and expanding replacement codes in strings. Each test starts from the
 * settings loaded by QualaVoMain.loadProperties and writes its sample files into a temporary
 * folder through TestPhotos. The two tests that switch a shared flag (exifutils_other_date and
 * escapeQuote) reset it in finally blocks.
 */
package qualavo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules under generation: EXIF dates, track points, replacement codes. */
class GenerateRulesTest {
	@TempDir
	File dir;
	Properties p;

	@BeforeEach
	void setUp() {
		QualaVoMain.loadProperties();
		p = QualaVoMain.properties;
	}

	/**
	 * Each row gives an EXIF date text and the instant expected when the camera runs one hour
	 * (3600000 ms) ahead of UTC, so 08:08:09 becomes 07:08:09Z. Colons, dashes and dots all parse
	 * as separators, missing seconds count as zero, and an empty value gives epoch zero.
	 */
	@ParameterizedTest
	@CsvSource({"2020:05:06 08:08:09, 2020-05-06T07:08:09Z", "2020:05:06 08:08, 2020-05-06T07:08:00Z",
		"2020-05-06 08:08:09, 2020-05-06T07:08:09Z", "2020.05.06 08.08.09, 2020-05-06T07:08:09Z",
		", 1970-01-01T00:00:00Z"})
	void readsExifDateFormatsInCameraTime(String exif, String utc) throws Exception {
		File f = TestPhotos.jpeg(dir, "a.jpg", exif, null);
		assertEquals(Instant.parse(utc), ImageDateReader.getImageDate(f, 3600000, false).toInstant());
	}

	@Test
	void otherFileDateFromTheExifToolOrNullWhenItPrintsNoDate() throws Exception {
		// The script written to util/exiflist.exe prints a date only when its fifth argument ends
		// in my note.txt, and Error for any other file. One lookup therefore gets a date and the
		// other gets none.
		File tool = new File("util/exiflist.exe");
		Files.writeString(tool.toPath(), "#!/bin/sh\ncase \"$5\" in *\"my note.txt\") echo 2020:05:06 08:08:09;; *) echo Error;; esac\n");
		tool.setExecutable(true);
		p.setProperty("exifutils_other_date", "true");
		try {
			assertEquals(Instant.parse("2020-05-06T07:08:09Z"),
				ImageDateReader.getImageDate(new File(dir, "my note.txt"), 3600000, true).toInstant());
			// When the script prints Error, the reader returns null rather than epoch zero.
			assertNull(ImageDateReader.getImageDate(new File(dir, "note.txt"), 0, true));
		} finally {
			tool.delete();
			p.setProperty("exifutils_other_date", "false");
		}
	}

	@Test
	void findsTrackPointsAtOrBeforeAndAfter() throws Exception {
		TrackReader r = new TrackReader();
		// Track a holds points at 60000 and 180000 ms and track b one point at 120000. Reading
		// both merges them by time, so at 150000 the point before is b's (lat 2) and the point
		// after is a's second point (lat 3).
		File a = TestPhotos.plt(dir, "a.plt", "Ord Srvy Grt Britn", new double[] {1, 1, 0, 60000},
			new double[] {3, 3, 0, 180000});
		File b = TestPhotos.plt(dir, "b.plt", "Ord Srvy Grt Britn", new double[] {2, 2, 0, 120000});
		assertTrue(r.readPointsFromFile(a) && r.readPointsFromFile(b));
		assertEquals("Ord Srvy Grt Britn", r.getDatum());
		TrackPoint[] at = r.getPointBeforeAfter(150000);
		assertEquals(2, at[0].getLatLong().getLat());
		assertEquals(b, at[0].getFile());
		assertEquals(3, at[1].getLatLong().getLat());
		// At the latest time, the point before is the last point itself and there is none after;
		// at time 0 nothing lies before.
		at = r.getPointBeforeAfter(r.getLatestTime());
		assertSame(r.getLast(), at[0]);
		assertNull(at[1]);
		assertNull(r.getPointBeforeAfter(0)[0]);
	}

	@Test
	void replacesCodesCustomStringsAndCommas() {
		StringReplacer s = new StringReplacer("&");
		s.setImageFile(new File("/x/a,\"b.jpg"));
		s.setPhotoLat(-37.652821142);
		s.setPhotoLong(143.926495528);
		s.setPhotoHeight(100);
		s.setDate(new Date(Instant.parse("2020-05-06T07:00:00Z").toEpochMilli()));
		s.setNumSuccess(2);
		s.setSpeed(10);
		s.setCourse(-90);
		p.setProperty("offsetNum", "3");
		p.setProperty("camera_utc_offset", "7200000");
		QualaVoMain.customStringProperties.setProperty("&me", "Pat");
		// &n gives 5, offsetNum 3 plus numSuccess 2. &date shows 09:00 because camera_utc_offset
		// adds two hours to 07:00Z. Latitude and longitude round to six places, &me comes from
		// customStringProperties, and the unknown &x passes through unchanged.
		assertEquals("a,\"b|5|-37.652821 143.926496|100 30|WGS 84|06/05/2020 09:00:00|43957.2916667|Pat|&x",
			s.processString("&fnmx|&n|&lat &lon|&ht &htm|&datum|&date|&dn|&me|&x", false));
		assertEquals("54 758174 5828674 36.0 270 \u00d5",
			s.processString("&utmz &utme &utmn &spd &crs &nl", false));
		// With replaceComma on, the named output field (int argument) has the comma inside the
		// file name replaced by ";" but keeps the literal comma between its codes; the
		// watermarkfile lookup with 0 keeps the file name's comma.
		p.setProperty("replaceComma", "true");
		p.setProperty("replaceCommaString", ";");
		QualaVoMain.outputProperties.setProperty("Name", "&fnmx,&n");
		assertEquals("a;\"b,5", s.processString("Name", 1));
		p.setProperty("watermarkfile", "&fnmx");
		assertEquals("a,\"b", s.processString("watermarkfile", 0));
		// escapeQuote adds a backslash before the double quote. It is static, so the finally block
		// turns it off again for the other tests.
		StringReplacer.escapeQuote = true;
		try {
			assertEquals("a,\\\"b.jpg", s.processString("&fnme", false));
		} finally {
			StringReplacer.escapeQuote = false;
		}
	}
}
