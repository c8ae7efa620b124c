/*
 * Exercises the static OziAPI calls group by group, checking results against hand-worked numbers.
 * Each test builds its own inputs: a map written into the JUnit temporary directory, WGS 84
 * positions, waypoint and track files, and NMEA RMC and GGA sentences fed to the moving map.
 * Because the API is reached only through static calls, its state can carry over between tests.
 * That is why tests clear waypoints, tracks, features and comments before and after use and stop
 * the moving map once done. The helpers writeMap, wgs and rmc build those inputs.
 */
package com.velrelia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The calls of the VelreLia API, one test per group, run on the VelreLia stand-in.
 */
class OziAPITest
{
	@TempDir
	Path dir;

	/** A map of 1000 x 1000 pixels from 51 N to 52 N and 1 W to 0, datum spelt WGS84. */
	static Path writeMap(Path dir) throws Exception
	{
		// The MMPLL lines give longitude before latitude. Pixel (0,0) is 52 N 1 W and pixel
		// (1000,1000) is 51 N 0 E, so one degree spans 1000 pixels each way.
		return Files.writeString(dir.resolve("test.map"), "VelreLia Map Data File Version 2.2\r\nTest\r\ntest.png\r\n"
				+ "1 ,Map Code,\r\nWGS84,WGS 84,   0.0000,   0.0000,WGS 84\r\nReserved 1\r\nReserved 2\r\n"
				+ "MMPNUM,4\r\nMMPXY,1,0,0\r\nMMPXY,2,1000,0\r\nMMPXY,3,1000,1000\r\nMMPXY,4,0,1000\r\n"
				+ "MMPLL,1,  -1.000000,  52.000000\r\nMMPLL,2,   0.000000,  52.000000\r\n"
				+ "MMPLL,3,   0.000000,  51.000000\r\nMMPLL,4,  -1.000000,  51.000000\r\n"
				+ "IWH,Map Image Width/Height,1000,1000\r\n");
	}

	static LatLon wgs(double lat, double lon) throws OziException
	{
		return new LatLon("WGS 84", lat, lon);
	}

	static String rmc(String lat, String lon)
	{
		// Positions are NMEA degrees and minutes, so 5130.000 is 51 degrees 30 minutes, that is
		// 51.5. West is fixed, so 00030.000 gives -0.5. The speed field 10.0 knots is 18.52 km/h
		// and the course is 90.
		return "$GPRMC,120000,A," + lat + ",N," + lon + ",W,10.0,90.0,010124,,*00";
	}

	@Test
	void host() throws Exception
	{
		assertTrue(OziAPI.getApiVersion().contains("stand-in"));
		assertTrue(OziAPI.getOziVersion().contains("stand-in"));
		assertTrue(new File(OziAPI.getExePath()).isFile());
		OziAPI.setTimeout(5);
		OziAPI.loadMap(writeMap(dir).toString());
		// shutdown is private, so it is reached by reflection. Afterwards no map is loaded, yet
		// findOzi still reports true until closeProgram is called.
		java.lang.reflect.Method shutdown = OziAPI.class.getDeclaredMethod("shutdown");
		shutdown.setAccessible(true);
		shutdown.invoke(null);
		assertEquals("", OziAPI.getMapFilePath());
		assertTrue(OziAPI.findOzi());
		OziAPI.closeProgram();
		assertFalse(OziAPI.findOzi());
	}

	@Test
	void maps() throws Exception
	{
		Path map = writeMap(dir);
		OziAPI.loadMap(map.toString());
		assertEquals(map.toString(), OziAPI.getMapFilePath());
		assertEquals("WGS84", OziAPI.getMapDatum());
		// Traced through the corners: x = (-0.75 + 1) * 1000 = 250 and y = (52 - 51.25) * 1000 =
		// 750.
		assertEquals(new Point(250, 750), OziAPI.getPixelXY(wgs(51.25, -0.75)));
		assertTrue(OziAPI.isPositionOnMap(wgs(51.5, -0.5)));
		assertFalse(OziAPI.isPositionOnMap(wgs(52.5, -0.5)));
		assertEquals(map.toString(), OziAPI.findBestMap(wgs(51.5, -0.5), true, "WGS 84"));
		// 0.5 E lies east of the map's 0 E edge, so no map covers it and the empty string comes
		// back.
		assertEquals("", OziAPI.findBestMap(wgs(51.5, 0.5), true, "WGS 84"));
		OziAPI.findMapAtPosition(wgs(51.5, -0.5));
		assertThrows(OziException.class, () -> OziAPI.findMapAtPosition(wgs(50, -0.5)));
		OziAPI.centerMapAtPosition(wgs(51.5, -0.5));
		OziAPI.centerMapAtPositionWithMark(wgs(51.5, -0.5));
		OziAPI.refreshMap();
		OziAPI.saveMapFlag(false);
		Path copy = dir.resolve("copy.map");
		OziAPI.saveMap(copy.toString());
		// The saved copy must match the loaded file character for character.
		assertEquals(Files.readString(map), Files.readString(copy));
		File png = dir.resolve("map.png").toFile();
		OziAPI.saveMapImage(png.getPath());
		BufferedImage img = ImageIO.read(png);
		assertEquals(1000, img.getWidth());
		assertEquals(1000, img.getHeight());
	}

	@Test
	void positionsAndGrids() throws Exception
	{
		// the Ordnance Survey's worked example: 52 39 27.2531 N, 1 43 4.5177 E on OSGB36
		LatLon os = new LatLon(BNGGridRef.DATUM, 52.65757030, 1.71792158);
		BNGGridRef bng = new BNGGridRef(os);
		assertEquals("TG", bng.getZone());
		assertEquals(51409.903, bng.getEasting(), 0.002);
		assertEquals(13177.270, bng.getNorthing(), 0.002);
		assertEquals("TG 51409 13177", bng.toString(10));
		// BNGGridRef keeps only the easting inside 100 km square TG. The user grid with these OS
		// parameters gives the full easting, which is 600000 m more.
		UserGridDef osDef = new UserGridDef("OS", 49, -2, 0.9996012717, 400000, -100000);
		GridRef user = OziAPI.convertPositionToGridRef(os, Grid.TM_USER, BNGGridRef.DATUM, osDef);
		assertTrue(user instanceof UserGridRef);
		assertEquals(651409.903, user.getEasting(), 0.002);

		// 3 E is the central meridian of UTM zone 31, so on the equator the reference is exactly
		// 500000 E, 0 N.
		UTMGridRef utm = new UTMGridRef(wgs(0, 3));
		assertEquals("31", utm.getZone());
		assertEquals(500000, utm.getEasting(), 0.001);
		assertEquals(0, utm.getNorthing(), 0.001);
		// A southern position gives hemisphere S, and converting back to WGS 84 recovers it to
		// within 1e-8 degrees.
		UTMGridRef south = (UTMGridRef) OziAPI.convertPositionToGridRef(wgs(-33.86, 151.21), Grid.UTM, "WGS 84", null);
		assertEquals("56S", south.getZone() + south.getHemisphere());
		LatLon back = OziAPI.convertPositionToLatLon(south, "WGS 84");
		assertEquals(-33.86, back.getLat(), 1e-8);
		assertEquals(151.21, back.getLon(), 1e-8);

		LatLon osgb = (LatLon) OziAPI.convertPositionToDatum(wgs(51.5, -0.1), BNGGridRef.DATUM);
		assertEquals(-0.0984, osgb.getLon(), 0.0002);
		assertEquals(51.4995, osgb.getLat(), 0.0002);
		// Building a LatLon from another with a new datum converts the position and keeps the
		// datum spelling as given. The shift back lands within 1e-9 of 51.5.
		LatLon again = new LatLon(osgb, "WGS84");
		assertEquals("WGS84", again.getDatum());
		assertEquals(51.5, again.getLat(), 1e-9);

		// The default grid applies to every GridRef built from a bare position, so the finally
		// block puts UTM back for the other tests.
		GridRef.setDefaultGrid(Grid.BNG);
		try
		{
			GridRef g = new GridRef(wgs(51.5, -0.1));
			assertEquals(Grid.BNG, g.getGrid());
			assertEquals("TQ", g.getZone());
		}
		finally
		{
			GridRef.setDefaultGrid(Grid.UTM);
		}
	}

	@Test
	void elevation() throws Exception
	{
		LatLon p = wgs(51.5, -0.1);
		Elevation e = OziAPI.getElevation(p);
		assertEquals(p, e.getPosition());
		// With no elevation known the altitude is UNKALT. Elevation compares by value, so two
		// lookups of the same point are equal.
		assertEquals(OziAPI.UNKALT, e.getAltitude());
		assertEquals(e, OziAPI.getElevation(wgs(51.5, -0.1)));
	}

	@Test
	void waypoints() throws Exception
	{
		OziAPI.clearWaypoints();
		OziAPI.saveWaypointFlag(true);
		assertEquals(1, OziAPI.addWaypoint(new Waypoint("A", 0, wgs(51, 0))));
		assertEquals(2, OziAPI.addWaypoint(new Waypoint("B", 0, wgs(51, 0))));
		assertEquals(2, OziAPI.getWaypointNumberFromName("B"));
		OziAPI.deleteWaypoint(new Waypoint("A", 3, wgs(0, 0)));
		OziAPI.deleteWaypoint(2);
		assertThrows(OziException.class, () -> OziAPI.getWaypointNumberFromName("B"));
		Path wpt = Files.writeString(dir.resolve("w.wpt"), "VelreLia Waypoint File Version 1.1\r\nWGS 84\r\n"
				+ "Reserved 2\r\nReserved 3\r\n1,FIRST,51.0,0.0,,0,1,3,0,65535,first one\r\n2,SECOND,52.0,0.0,,0,1,3\r\n");
		OziAPI.loadWaypointfile(wpt.toString());
		assertEquals(1, OziAPI.getWaypointNumberFromName("FIRST"));
		OziAPI.deleteWaypoint("SECOND");

		// reposition FIRST onto the moving map position: the distance to it drops to 0
		OziAPI.startMovingMapAPI();
		OziAPI.sendMovingMapString(rmc("5130.000", "00000.000"));
		// FIRST is at 51.0 N and the feed places the position at 51.5 N on the same meridian, so
		// the distance is half a degree of latitude, about 55.6 km.
		assertEquals(55.6, OziAPI.GPSToNavigationWaypoint().getDistance(), 0.1);
		OziAPI.repositionWaypoint(1, wgs(51.5, 0));
		assertEquals(0, OziAPI.GPSToNavigationWaypoint().getDistance(), 1e-6);
		assertEquals("first one", OziAPI.GPSToNavigationWaypoint().getWaypointDescription());
		// adding sets the object's number, which repositioning by Waypoint uses; a fresh one has -1
		Waypoint w = new Waypoint("THIRD", 0, wgs(0, 0));
		// With SECOND deleted only FIRST remains, so THIRD takes number 2.
		assertEquals(2, OziAPI.addWaypoint(w));
		assertEquals(2, w.getNumber());
		OziAPI.repositionWaypoint(w, wgs(51.5, 0));
		OziAPI.deleteWaypoint(1);
		assertEquals(0, OziAPI.GPSToNavigationWaypoint().getDistance(), 1e-6);
		// A fresh Waypoint carries no assigned number, so repositioning by object fails even
		// though a waypoint named THIRD exists.
		assertThrows(OziException.class, () -> OziAPI.repositionWaypoint(new Waypoint("THIRD", 0, wgs(0, 0)), wgs(1, 1)));
		OziAPI.stopMovingMap();
		OziAPI.clearWaypoints();
	}

	@Test
	void routesPointsEvents() throws Exception
	{
		// A file whose whole content is x is accepted by both loaders, while a missing file
		// throws.
		Path f = Files.writeString(dir.resolve("r.rte"), "x");
		OziAPI.loadRouteFile(f.toString());
		OziAPI.loadPointFile(1, f.toString());
		assertThrows(OziException.class, () -> OziAPI.loadRouteFile(dir.resolve("none.rte").toString()));
		assertThrows(OziException.class, () -> OziAPI.loadPointFile(1, dir.resolve("none.pnt").toString()));
		OziAPI.saveRouteFlag(true);
		OziAPI.savePointFlag(false);
		OziAPI.clearRoutes();
		OziAPI.clearPoints();
		OziAPI.clearEvents();
	}

	@Test
	void tracks() throws Exception
	{
		OziAPI.clearAllTracks();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2024, Calendar.JANUARY, 1, 12, 0, 0);
		OziAPI.addTrackPoint(1, false, new TrackPoint(wgs(51.5, -0.1), 100, c));
		c.add(Calendar.HOUR, 1);
		// The second point is given as a UTM reference, but the saved file still shows it in
		// latitude and longitude starting 51.6.
		OziAPI.addTrackPoint(1, true, new TrackPoint(new UTMGridRef(wgs(51.6, -0.2)), 120, c));
		OziAPI.setTrackDescription(1, "walk");
		OziAPI.setTrackType(1, TrackType.POLYGON);
		OziAPI.setTrackWidth(1, 3);
		OziAPI.setTrackColor(1, 255);
		OziAPI.saveTrackFlag(1, true);
		OziAPI.hideTrack(1);
		OziAPI.showTrack(1);
		OziAPI.hideAllTracks();
		OziAPI.showAllTracks();
		Path plt = dir.resolve("t.plt");
		OziAPI.saveTrackFile(1, plt.toString());
		List<String> lines = Files.readAllLines(plt);
		assertEquals("WGS 84", lines.get(1));
		// The track header carries width 3, colour 255 and description walk from the setters
		// above. The next line is the point count.
		assertEquals("0,3,255,walk,0,10,0,0", lines.get(4));
		assertEquals("2", lines.get(5));
		// The fifth field is a day count with the time of day as a fraction. 12:00 gives .5, and
		// the point one hour later adds 1/24, that is .0416667.
		assertEquals("51.500000,-0.100000,1,100.0,45292.5000000,01-Jan-24, 12:00:00", lines.get(6));
		assertTrue(lines.get(7).startsWith("51.6"));
		assertTrue(lines.get(7).endsWith(",1,120.0,45292.5416667,01-Jan-24, 13:00:00"));

		OziAPI.loadTrackFile(2, plt.toString());
		Path plt2 = dir.resolve("t2.plt");
		OziAPI.saveTrackFile(2, plt2.toString());
		// Loading the file into track 2 and saving again reproduces the point count and both point
		// lines.
		assertEquals(lines.subList(5, 8), Files.readAllLines(plt2).subList(5, 8));
		OziAPI.clearTrack(2);
		OziAPI.saveTrackFile(2, plt2.toString());
		// A cleared track saves with a point count of 0.
		assertEquals(List.of("0"), Files.readAllLines(plt2).subList(5, 6));
		assertThrows(OziException.class, () -> OziAPI.clearTrack(0));
		assertThrows(OziException.class, () -> OziAPI.loadTrackFile(1, dir.resolve("none.plt").toString()));
		OziAPI.clearAllTracks();
	}

	@Test
	void mapFeatures() throws Exception
	{
		OziAPI.clearMapFeatures();
		assertEquals(1, OziAPI.addMapFeature(new MapFeature("one", wgs(51, 0), "")));
		assertEquals(2, OziAPI.addMapFeature(new MapFeature("two", wgs(51, 0), "", "p.jpg", "", "")));
		OziAPI.deleteMapFeature(1);
		OziAPI.repositionMapFeature(2, wgs(52, 0));
		// Deleting feature 1 leaves feature 2 under its number, so repositioning 2 works and a
		// second delete of 1 fails.
		assertThrows(OziException.class, () -> OziAPI.deleteMapFeature(1));
		OziAPI.clearMapFeatures();
		assertThrows(OziException.class, () -> OziAPI.repositionMapFeature(2, wgs(52, 0)));
	}

	@Test
	void mapComments() throws Exception
	{
		OziAPI.clearMapComments();
		assertEquals(1, OziAPI.addMapComment(new MapComment("one", wgs(51, 0))));
		assertEquals(2, OziAPI.addMapComment(new MapComment("two", wgs(51, 0), 0xFF, 0, 10, 5, 8, 1)));
		OziAPI.deleteMapComment(2);
		OziAPI.repositionMapComment(1, wgs(52, 0));
		// Comment 2 was deleted, so the next comment takes number 2 again and number 3 does not
		// exist.
		assertEquals(2, OziAPI.addMapComment(new MapComment("three", wgs(51, 0))));
		assertThrows(OziException.class, () -> OziAPI.deleteMapComment(3));
		OziAPI.clearMapComments();
		assertThrows(OziException.class, () -> OziAPI.repositionMapComment(1, wgs(52, 0)));
	}

	@Test
	void movingMap() throws Exception
	{
		List<double[]> got = new ArrayList<>();
		OziAPI.clearWaypoints();
		OziAPI.addWaypoint(new Waypoint("EAST", 0, wgs(51.5, 0)));
		OziAPI.startMovingMapSerial();
		OziAPI.sendMovingMapPositionOn((p, track, distance, speed, elevation) -> got
				.add(new double[] { p.getLat(), p.getLon(), track, distance, speed, elevation }));
		OziAPI.sendMovingMapString(rmc("5130.000", "00030.000"));
		OziAPI.sendMovingMapString("$GPGGA,120001,5130.000,N,00029.000,W,1,08,0.9,100.0,M,46.9,M,,*47");
		OziAPI.sendMovingMapString(rmc("5130.000", "00029.000"));
		// The GGA sentence adds the 100 m altitude but only the RMC sentences reached the
		// listener, giving two callbacks. The second moved one arc-minute of longitude at 51.5 N,
		// about 1.1537 km east on track 90, at 10 knots, which is 18.52 km/h.
		assertEquals(2, got.size());
		assertArrayEquals(new double[] { 51.5, -29 / 60.0, 90, 1.1537, 18.52, 100 }, got.get(1), 0.001);
		NavigationData nav = OziAPI.GPSToNavigationWaypoint();
		assertEquals("EAST", nav.getWaypointName());
		// EAST is at 0 E, 29 arc-minutes of longitude further east, about 33.5 km at bearing 90.
		assertEquals(33.5, nav.getDistance(), 0.1);
		assertEquals(90, nav.getBearing(), 0.5);
		OziAPI.sendMovingMapPositionOff();
		// After PositionOff sentences are still accepted but the listener gets nothing, so the
		// count stays 2.
		OziAPI.sendMovingMapString(rmc("5130.000", "00028.000"));
		assertEquals(2, got.size());
		OziAPI.stopMovingMap();
		assertThrows(OziException.class, () -> OziAPI.sendMovingMapString(rmc("5130.000", "00028.000")));
		OziAPI.clearWaypoints();
	}

	@Test
	void odometers() throws Exception
	{
		List<Double> one = new ArrayList<>(), two = new ArrayList<>();
		OziAPI.startMovingMapAPI();
		OziAPI.sendMovingMapString(rmc("5130.000", "00030.000"));
		OziAPI.oedometer1On(one::add);
		OziAPI.oedometer2On(two::add);
		OziAPI.oedometer1Set(5);
		OziAPI.oedometer2Reset();
		OziAPI.oedometer1Up();
		OziAPI.oedometer2Down();
		OziAPI.sendMovingMapString(rmc("5130.000", "00029.000"));
		// Odometer 1 was set to 5 and counts up, so the 1.1537 km move gives 6.1537. Odometer 2
		// was reset to 0 and counts down, giving -1.1537.
		assertEquals(6.1537, one.get(1), 0.001);
		assertEquals(-1.1537, two.get(1), 0.001);
		OziAPI.oedometer2Up();
		OziAPI.sendMovingMapString(rmc("5130.000", "00030.000"));
		// Odometer 2 now counts up again, so the move back cancels the earlier -1.1537 to 0.
		assertEquals(0, two.get(2), 0.001);
		OziAPI.oedometer1Reset();
		assertEquals(0.0, one.get(3));
		OziAPI.oedometer1Off();
		OziAPI.oedometer2Off();
		OziAPI.oedometer1Set(1);
		OziAPI.oedometer2Set(1);
		// Set and reset each report once and so does each move. Odometer 1 saw set, two moves and
		// reset; odometer 2 saw reset and two moves. After Off nothing more arrives.
		assertEquals(4, one.size());
		assertEquals(3, two.size());
		OziAPI.stopMovingMap();
	}

	@Test
	void clicks() throws Exception
	{
		List<Object> clicks = new ArrayList<>();
		OziAPI.mapSingleClickOn((type, xy, ll, utm) -> clicks.add(type));
		OziAPI.mapDoubleClickOn((type, xy, ll, utm) -> clicks.add(type));
		OziAPI.objectClickOn((type, ll, utm, name) -> clicks.add(type));
		OziAPI.mapSingleClickOff();
		OziAPI.mapDoubleClickOff();
		OziAPI.objectClickOff();
		// Nothing here triggers a click, so the list stays empty. The test only checks that
		// listeners register and unregister without error.
		assertTrue(clicks.isEmpty());
	}
}
