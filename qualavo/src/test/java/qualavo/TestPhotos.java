package qualavo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Test data: small JPEGs with EXIF dates and GPS, and .plt track files. */
public class TestPhotos {

	/**
	 * Writes a 64x48 JPEG whose EXIF holds DateTimeOriginal and DateTime (given as
	 * "yyyy:MM:dd HH:mm:ss", or null for none) and, when given, GPS latitude and longitude and
	 * optionally altitude in metres.
	 */
	public static File jpeg(File dir, String name, String exifDateTimeOriginal, double[] gpsLatLonOrNull) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(8, 8, 20, 20);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpg);
		byte[] j = jpg.toByteArray();
		byte[] app1 = exif(exifDateTimeOriginal, gpsLatLonOrNull);
		// after SOI and the APP0 segment
		int at = 4 + ((j[4] & 0xff) << 8 | (j[5] & 0xff));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(j, 0, at);
		out.write(0xff);
		out.write(0xe1);
		// A segment length counts its own two length bytes.
		out.write((app1.length + 2) >> 8);
		out.write((app1.length + 2) & 0xff);
		out.write(app1);
		out.write(j, at, j.length - at);
		File f = new File(dir, name);
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}

	/** The same JPEG marked as a lossless frame, which Java cannot decode; its EXIF still reads. */
	public static File undecodable(File dir, String name, String exifDateTimeOriginal) throws IOException {
		File f = jpeg(dir, name, exifDateTimeOriginal, null);
		byte[] b = Files.readAllBytes(f.toPath());
		for (int i = 0; i < b.length - 1; i++)
			if (b[i] == (byte) 0xff && b[i + 1] == (byte) 0xc0) b[i + 1] = (byte) 0xc3;
		Files.write(f.toPath(), b);
		return f;
	}

	private static byte[] exif(String date, double[] gps) {
		ByteBuffer b = ByteBuffer.allocate(400);
		b.put("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
		// Offsets count from the TIFF header, 6 bytes into the buffer, hence t + data below.
		int t = b.position(); // TIFF start, offsets count from here
		// "MM" means big-endian, which is ByteBuffer's default order. The first IFD starts right
		// after the 8-byte header.
		b.putShort((short) 0x4d4d).putShort((short) 42).putInt(8);
		int n0 = (date != null ? 2 : 0) + (gps != null ? 1 : 0);
		// Each IFD is a 2-byte count, 12 bytes per entry, then a 4-byte next link. With a date and
		// 2 GPS values: n0 = 3, exifIfd = 50, gpsIfd = 68, data = 122.
		int exifIfd = 8 + 2 + 12 * n0 + 4;
		int gpsIfd = exifIfd + (date != null ? 2 + 12 + 4 : 0);
		int data = gpsIfd + (gps != null ? 2 + 12 * (gps.length + 2) + 4 : 0);
		b.putShort((short) n0);
		if (date != null) {
			entry(b, 0x132, 2, 20, data);
			entry(b, 0x8769, 4, 1, exifIfd);
		}
		if (gps != null) entry(b, 0x8825, 4, 1, gpsIfd);
		b.putInt(0);
		if (date != null) {
			b.putShort((short) 1);
			entry(b, 0x9003, 2, 20, data);
			b.putInt(0);
		}
		if (gps != null) {
			b.putShort((short) (gps.length + 2));
			// A 2-byte ASCII value fits in the 4-byte field, stored left-justified as the letter
			// then NUL.
			entry(b, 1, 2, 2, (gps[0] < 0 ? 'S' : 'N') << 24);
			// The date string takes 20 bytes (19 chars + NUL), so the latitude rationals start at
			// data + 20. Three rationals take 24 bytes, so the longitude starts at data + 44 and
			// the altitude at data + 68.
			entry(b, 2, 5, 3, data + 20);
			entry(b, 3, 2, 2, (gps[1] < 0 ? 'W' : 'E') << 24);
			entry(b, 4, 5, 3, data + 44);
			if (gps.length > 2) entry(b, 6, 5, 1, data + 68);
			b.putInt(0);
		}
		b.put(((date == null ? "" : date) + "\0").getBytes(StandardCharsets.US_ASCII));
		// Without a date the 20 bytes are still skipped, so the GPS offsets hold either way.
		b.position(t + data + 20);
		for (int i = 0; i < 2 && gps != null; i++) {
			double v = Math.abs(gps[i]);
			int d = (int) v;
			int m = (int) ((v - d) * 60);
			b.putInt(d).putInt(1).putInt(m).putInt(1);
			// Example: 0.90234375 gives 0 degrees, 54 minutes and 8.4375 seconds, stored as
			// 84375/10000.
			b.putInt((int) Math.round(((v - d) * 60 - m) * 60 * 10000)).putInt(10000);
		}
		// Altitude is stored in centimetres over 100.
		if (gps != null && gps.length > 2) b.putInt((int) Math.round(gps[2] * 100)).putInt(100);
		byte[] r = new byte[b.position()];
		b.flip();
		b.get(r);
		return r;
	}

	private static void entry(ByteBuffer b, int tag, int type, int count, int value) {
		b.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
	}

	/**
	 * Writes a .plt track with the datum on line 2; each point is {lat, lon, feet, epoch millis}.
	 */
	public static File plt(File dir, String name, String datum, double[]... points) throws IOException {
		File f = new File(dir, name);
		PrintStream p = new PrintStream(f);
		p.print("VelreLia Track Point File Version 2.1\r\n" + datum + "\r\nAltitude is in Feet\r\nReserved 3\r\n"
			+ "0,2,255,Test,0,0,2,8421376\r\n" + points.length + "\r\n");
		for (double[] q : points)
			p.print(q[0] + "," + q[1] + ",0," + q[2] + "," + (q[3] / 86400000.0 + 25569) + ",,\r\n");
		p.close();
		return f;
	}
}
