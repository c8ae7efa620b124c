/*
 * Checks the value rules that the OziAPI jobs rest on: how BNG references parse, print and survive
 * a trip through latitude and longitude. It also checks which bad inputs raise
 * IllegalArgumentException in constructors and which raise OziException in API calls, and how
 * positions and grid references compare for equality. Most checks build values directly; the
 * round-trip, grid-error and bad-input tests go through OziAPI.
 */
package com.velrelia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * The rules the VelreLia jobs rest on: BNG references, range checks, equality, errors.
 */
class ValueRulesTest
{
	static LatLon wgs(double lat, double lon) throws OziException
	{
		return new LatLon("WGS 84", lat, lon);
	}

	@Test
	void bngReferencesParse() throws Exception
	{
		// Input is trimmed and upper-cased. With 3 digits per half each unit is 100 m, so 123
		// becomes 12300.
		BNGGridRef r = new BNGGridRef(" su 123 456 ");
		assertEquals("SU", r.getZone());
		assertEquals(12300, r.getEasting());
		assertEquals(45600, r.getNorthing());
		assertEquals(BNGGridRef.DATUM, r.getDatum());
		// Ten digits split 5 and 5, in metres. Letters alone give easting and northing 0.
		assertEquals(new BNGGridRef("SU", 12345, 67890), new BNGGridRef("SU1234567890"));
		assertEquals(new BNGGridRef("NN", 0, 0), new BNGGridRef("NN"));
		// Rejected inputs, in order: halves of unequal length, a digit among the letters, an
		// underscore among the letters, 12 digits, a letter among the digits, and an empty string.
		for (String bad : new String[] { "SU 123 45", "S1 123 456", "S_ 123 456", "SU 123456789012", "SU 12a 456", "" })
			assertThrows(IllegalArgumentException.class, () -> new BNGGridRef(bad), bad);
		assertThrows(IllegalArgumentException.class, () -> new BNGGridRef((String) null));
	}

	@Test
	void bngReferencesPrint() throws Exception
	{
		BNGGridRef r = new BNGGridRef("SU", 1299, 4560);
		// Printing pads each half to 5 digits, and shorter precisions cut digits off rather than
		// round: 1299 at 3 digits is 012, not 013.
		assertEquals("SU 01299 04560", r.toString());
		assertEquals("SU 012 045", r.toString(6));
		assertEquals("SU", r.toString(0));
		// An odd digit count and one above 10 are rejected.
		assertThrows(IllegalArgumentException.class, () -> r.toString(3));
		assertThrows(IllegalArgumentException.class, () -> r.toString(12));
	}

	@Test
	void bngReferenceRoundTripThroughLatLon() throws Exception
	{
		// Square corners and far edges (99999) must come back as the same 1 m reference after
		// conversion to WGS 84 and back.
		for (String ref : new String[] { "TG 51409 13177", "NN 00000 00000", "HU 99999 99999", "SV 12345 12345" })
		{
			BNGGridRef back = new BNGGridRef(OziAPI.convertPositionToLatLon(new BNGGridRef(ref), "WGS 84"));
			assertEquals(ref, back.toString(), ref);
			assertEquals(new BNGGridRef(ref), back);
		}
	}

	@Test
	void gridErrorsThrowOziException() throws Exception
	{
		assertThrows(OziException.class, () -> new BNGGridRef(wgs(40.4, -3.7)));
		// ZZ and IA are not valid squares. SWISS output is refused, TM_USER with a null definition
		// is refused, an unknown datum is refused, and zone 61 lies past the last UTM zone.
		assertThrows(OziException.class, () -> OziAPI.convertPositionToLatLon(new BNGGridRef("ZZ 1 1"), "WGS 84"));
		assertThrows(OziException.class, () -> OziAPI.convertPositionToLatLon(new BNGGridRef("IA 1 1"), "WGS 84"));
		assertThrows(OziException.class, () -> OziAPI.convertPositionToGridRef(wgs(46, 7), Grid.SWISS, "WGS 84", null));
		assertThrows(OziException.class, () -> OziAPI.convertPositionToGridRef(wgs(46, 7), Grid.TM_USER, "WGS 84", null));
		assertThrows(OziException.class, () -> OziAPI.convertPositionToDatum(wgs(46, 7), "Mars 2000"));
		assertThrows(OziException.class, () -> OziAPI.convertPositionToLatLon(new LatLon("Mars 2000", 1, 1), "WGS 84"));
		assertThrows(OziException.class, () -> OziAPI.convertPositionToLatLon(new UTMGridRef("61", 500000, 0), "WGS 84"));
	}

	@Test
	void waypointRangeChecks() throws Exception
	{
		LatLon p = wgs(51, 0);
		Calendar c = Calendar.getInstance();
		// This call accepts a value at each limit. Each row of bad moves one of the eight checked
		// arguments just past its limit, for example colour 0xFFFFFF is accepted while 0x1000000
		// is rejected.
		assertDoesNotThrow(() -> new Waypoint("W", 0, p, 0, c, -1, 3, 2, 0xFFFFFF, -1, 0, "", 8, 1, 1, 7, 0, 2, "", "", ""));
		int[][] bad = { { 9, 0, 0, 0, 0, 0, 0, 0 }, { 0, 4, 0, 0, 0, 0, 0, 0 }, { 0, 0, 3, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0x1000000, 0, 0, 0, 0 }, { 0, 0, 0, 0, -2, 0, 0, 0 }, { 0, 0, 0, 0, 0, 2, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 8, 0 }, { 0, 0, 0, 0, 0, 0, 0, 3 } };
		for (int[] b : bad)
			assertThrows(IllegalArgumentException.class,
					() -> new Waypoint("W", 0, p, 0, c, b[0], b[1], b[2], b[3], b[4], 0, "", 8, b[5], 1, b[6], 0, b[7], "", "", ""));
		assertThrows(IllegalArgumentException.class, () -> new Waypoint(null, 0, p));
		assertThrows(IllegalArgumentException.class, () -> new Waypoint("W", 0, null));
	}

	@Test
	void mapCommentRangeChecks() throws Exception
	{
		LatLon p = wgs(51, 0);
		// This call accepts the limits: colour 0xFFFFFF and -1 in the next argument. The calls
		// below reject 0x1000000, -2, 2 in the last argument, and a null position.
		assertDoesNotThrow(() -> new MapComment("C", p, 0xFFFFFF, -1, -5, -5, 300, 1));
		assertThrows(IllegalArgumentException.class, () -> new MapComment("C", p, 0x1000000, 0, 0, 0, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new MapComment("C", p, 0, -2, 0, 0, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new MapComment("C", p, 0, 0, 0, 0, 0, 2));
		assertThrows(IllegalArgumentException.class, () -> new MapComment("C", null));
	}

	@Test
	void positionEquality() throws Exception
	{
		// LatLon compares datum names as spelt, while GridRef treats WGS 84 and WGS84 as the same
		// datum and keeps hashCode consistent with that.
		assertNotEquals(wgs(51, 0), new LatLon("WGS84", 51, 0));
		assertEquals(wgs(51, 0).hashCode(), wgs(51, 0).hashCode());
		GridRef a = new GridRef(Grid.UTM, "WGS 84", "30", 1, 2), b = new GridRef(Grid.UTM, "WGS84", "30", 1, 2);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(new UTMGridRef("WGS 84", "30", "N", 1, 2), new UTMGridRef("WGS 84", "30", "S", 1, 2));
		UserGridDef d1 = new UserGridDef("one", 1, 2, 1, 0, 0), d2 = new UserGridDef("two", 1, 2, 1, 0, 0);
		// UserGridRef equality ignores the definition's name but does depend on whether a
		// definition is present.
		assertEquals(new UserGridRef(d1, "WGS 84", "", 1, 2), new UserGridRef(d2, "WGS 84", "", 1, 2));
		assertNotEquals(new UserGridRef(d1, "WGS 84", "", 1, 2), new UserGridRef("WGS 84", "", 1, 2));
		// A plain GridRef cannot use TM_USER, which needs a definition.
		assertThrows(IllegalArgumentException.class, () -> new GridRef(Grid.TM_USER, "WGS 84", "", 1, 2));
	}

	@Test
	void badInputThrowsOziException() throws Exception
	{
		assertThrows(OziException.class, () -> OziAPI.loadMap("/no/such/file.map"));
		assertThrows(OziException.class, () -> OziAPI.loadWaypointfile("/no/such/file.wpt"));
		assertThrows(OziException.class, () -> OziAPI.getWaypointNumberFromName("no such waypoint"));
		assertThrows(OziException.class, () -> OziAPI.deleteWaypoint("no such waypoint"));
		assertThrows(OziException.class, () -> OziAPI.deleteWaypoint(9999));
		assertThrows(OziException.class, () -> OziAPI.addTrackPoint(101, false, new TrackPoint(wgs(51, 0))));
		assertThrows(OziException.class, () -> OziAPI.getElevation(new LatLon("Mars 2000", 1, 1)));
		OziAPI.startMovingMapAPI();
		// While the moving map runs, a sentence without the leading $ or with empty position
		// fields is rejected.
		assertThrows(OziException.class, () -> OziAPI.sendMovingMapString("GPRMC,1,A"));
		assertThrows(OziException.class, () -> OziAPI.sendMovingMapString("$GPRMC,120000,A,,N,,W,0,0,010124,,*00"));
		OziAPI.stopMovingMap();
		OziAPI.clearWaypoints();
		// With no waypoints left there is nothing to navigate to.
		assertThrows(OziException.class, () -> OziAPI.GPSToNavigationWaypoint());
	}
}
