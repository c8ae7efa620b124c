/*
 * Exposes a native library to Java through one static class that cannot be instantiated. The
 * static initializer loads two native libraries and registers a shutdown hook. Most public methods
 * are native calls covering maps, waypoints, routes, points, tracks, map features and comments,
 * moving-map input, and two counter groups named oedometer1 and oedometer2. All methods are static
 * synchronized and share the OziAPI.class monitor, so calls from different threads run one after
 * another. The few methods with Java bodies either forward a Waypoint to a name- or number-based
 * native overload or are package-private argument checks used by the value classes' constructors.
 */
package com.velrelia;

import java.awt.Point;

public final class OziAPI {

	static {
		// Runs once, when the class is first initialized. That includes the first call to
		// checkNotNull or checkBetween from a value-class constructor, so building a Waypoint or
		// TrackPoint already loads both libraries. If either library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError and later uses of the class fail.
		System.loadLibrary("OziAPI");
		System.loadLibrary("OziAPIJava");

		// On JVM exit the hook calls the native shutdown. Because shutdown is synchronized, it
		// waits for any call that still holds the class lock.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				OziAPI.shutdown();
			}
		}));
	}

	// public constants
	public static final String VERSION = "0.2";

	/**
	 * Passed where a Waypoint option should take its default. It is also the lower bound of every
	 * checkBetween range in Waypoint, so -1 always passes those checks.
	 */
	public static final int DEFVAL = -1;

	/**
	 * Altitude that TrackPoint and Waypoint constructors store when they are given no altitude.
	 */
	public static final double UNKALT = -777.0;

	// methods

	public synchronized native static void setTimeout(int timeout)
			throws OziException;

	/**
	 * Like every method here, this is static synchronized. It locks OziAPI.class and never
	 * overlaps another call on this class, including the Java-bodied wrappers below.
	 */
	public synchronized native static String getApiVersion() throws OziException;

	public synchronized native static String getOziVersion() throws OziException;

	public synchronized native static String getExePath() throws OziException;

	public synchronized native static void closeProgram() throws OziException;

	public synchronized native static boolean findOzi() throws OziException;

	public synchronized native static void refreshMap() throws OziException;

	public synchronized native static String getMapFilePath()
			throws OziException;

	public synchronized native static String getMapDatum() throws OziException;

	public synchronized native static Position convertPositionToDatum(
			Position position, String datum) throws OziException;

	public synchronized native static GridRef convertPositionToGridRef(
			Position position, Grid grid, String datum,
			UserGridDef userGridDef) throws OziException;

	public synchronized native static LatLon convertPositionToLatLon(
			Position position, String datum) throws OziException;

	public synchronized native static Elevation getElevation(Position position)
			throws OziException;

	public synchronized native static Point getPixelXY(Position position)
			throws OziException;

	public synchronized native static void mapSingleClickOn(
			MapClickCallback cb) throws OziException;

	public synchronized native static void mapSingleClickOff()
			throws OziException;

	public synchronized native static void mapDoubleClickOn(
			MapClickCallback cb) throws OziException;

	public synchronized native static void mapDoubleClickOff()
			throws OziException;

	public synchronized native static void objectClickOn(
			ObjectClickCallback cb) throws OziException;

	public synchronized native static void objectClickOff()
			throws OziException;

	public synchronized native static void loadMap(String fileName)
			throws OziException;

	public synchronized native static void saveMap(String fileName)
			throws OziException;

	public synchronized native static void saveMapFlag(boolean flag)
			throws OziException;

	public synchronized native static void findMapAtPosition(Position position)
			throws OziException;

	public synchronized native static void centerMapAtPosition(Position position)
			throws OziException;

	public synchronized native static void centerMapAtPositionWithMark(
			Position position) throws OziException;

	public synchronized native static boolean isPositionOnMap(Position position)
			throws OziException;

	public synchronized native static String findBestMap(Position position,
			boolean directionUp, String datum) throws OziException;

	public synchronized native static void saveMapImage(String fileName)
			throws OziException;

	public synchronized native static int getWaypointNumberFromName(String name)
			throws OziException;

	public synchronized native static void deleteWaypoint(String name)
			throws OziException;

	public synchronized native static void deleteWaypoint(int number)
			throws OziException;

	/**
	 * Deletes by name: waypoint.getName() is handed to the String overload, so a null waypoint
	 * throws NullPointerException before any native call. Taking the class lock a second time is
	 * allowed because Java monitors are reentrant.
	 */
	public synchronized static void deleteWaypoint(Waypoint waypoint)
			throws OziException {
		deleteWaypoint(waypoint.getName());
	}

	public synchronized native static void clearWaypoints() throws OziException;

	public synchronized native static int addWaypoint(Waypoint waypoint)
			throws OziException;

	public synchronized native static void loadWaypointfile(String fileName)
			throws OziException;

	public synchronized native static void saveWaypointFlag(boolean flag)
			throws OziException;

	public synchronized native static void repositionWaypoint(int number,
			Position position) throws OziException;

	/**
	 * Unlike deleteWaypoint(Waypoint), this passes getNumber() rather than the name. The Waypoint
	 * constructors set that number to -1.
	 */
	public synchronized static void repositionWaypoint(Waypoint waypoint,
			Position position) throws OziException {
		repositionWaypoint(waypoint.getNumber(), position);
	}

	public synchronized native static void clearRoutes() throws OziException;

	public synchronized native static void saveRouteFlag(boolean flag)
			throws OziException;

	public synchronized native static void loadRouteFile(String fileName)
			throws OziException;

	public synchronized native static void clearPoints() throws OziException;

	public synchronized native static void savePointFlag(boolean flag)
			throws OziException;

	public synchronized native static void loadPointFile(int index,
			String fileName) throws OziException;

	public synchronized native static void clearEvents() throws OziException;

	public synchronized native static void clearAllTracks() throws OziException;

	public synchronized native static void clearTrack(int trackNumber)
			throws OziException;

	public synchronized native static void showAllTracks() throws OziException;

	public synchronized native static void hideAllTracks() throws OziException;

	public synchronized native static void showTrack(int trackNumber)
			throws OziException;

	public synchronized native static void hideTrack(int trackNumber)
			throws OziException;

	public synchronized native static void addTrackPoint(int trackNumber,
			boolean newSegment, TrackPoint trackPoint) throws OziException;

	public synchronized native static void setTrackDescription(int trackNumber,
			String description) throws OziException;

	public synchronized native static void setTrackType(int trackNumber,
			TrackType trackType) throws OziException;

	public synchronized native static void setTrackWidth(int trackNumber,
			int width) throws OziException;

	public synchronized native static void setTrackColor(int trackNumber,
			int color) throws OziException;

	public synchronized native static void loadTrackFile(int trackNumber,
			String fileName) throws OziException;

	public synchronized native static void saveTrackFile(int trackNumber,
			String fileName) throws OziException;

	public synchronized native static void saveTrackFlag(int trackNumber,
			boolean flag) throws OziException;

	public synchronized native static void clearMapFeatures()
			throws OziException;

	public synchronized native static int addMapFeature(MapFeature feature)
			throws OziException;

	public synchronized native static void deleteMapFeature(int number)
			throws OziException;

	public synchronized native static void repositionMapFeature(int number,
			Position position) throws OziException;

	public synchronized native static void clearMapComments()
			throws OziException;

	public synchronized native static int addMapComment(MapComment comment)
			throws OziException;

	public synchronized native static void deleteMapComment(int number)
			throws OziException;

	public synchronized native static void repositionMapComment(int number,
			Position position) throws OziException;

	public synchronized native static void startMovingMapSerial()
			throws OziException;

	public synchronized native static void startMovingMapAPI()
			throws OziException;

	public synchronized native static void sendMovingMapString(String nmea)
			throws OziException;

	public synchronized native static void stopMovingMap() throws OziException;

	public synchronized native static void sendMovingMapPositionOn(
			MovingMapCallback cb) throws OziException;

	public synchronized native static void sendMovingMapPositionOff()
			throws OziException;

	public synchronized native static NavigationData GPSToNavigationWaypoint()
			throws OziException;

	/**
	 * oedometer1 and oedometer2 each have the same six calls: On with a callback, Off, Reset, Set
	 * to a value, Up and Down.
	 */
	public synchronized native static void oedometer1On(OedometerCallback cb)
			throws OziException;

	public synchronized native static void oedometer1Off() throws OziException;

	public synchronized native static void oedometer1Reset()
			throws OziException;

	public synchronized native static void oedometer1Set(double value)
			throws OziException;

	public synchronized native static void oedometer1Up() throws OziException;

	public synchronized native static void oedometer1Down() throws OziException;

	public synchronized native static void oedometer2On(OedometerCallback cb)
			throws OziException;

	public synchronized native static void oedometer2Off() throws OziException;

	public synchronized native static void oedometer2Reset()
			throws OziException;

	public synchronized native static void oedometer2Set(double value)
			throws OziException;

	public synchronized native static void oedometer2Up() throws OziException;

	public synchronized native static void oedometer2Down() throws OziException;

	/**
	 * Private; its only caller in this class is the shutdown hook registered in the static
	 * initializer.
	 */
	private synchronized native static void shutdown();

	/**
	 * Throws IllegalArgumentException rather than NullPointerException, with the parameter name in
	 * the message, e.g. "datum must be non-null". It is package-private so the value classes'
	 * constructors can use it.
	 */
	static void checkNotNull(String paramName, Object param) {
		if (param == null) {
			throw new IllegalArgumentException(paramName + " must be non-null");
		}
	}

	/**
	 * Both bounds are inclusive. With paramName mapDisplayFormat, min -1 and max 8, values -1
	 * through 8 pass, while 9 throws "mapDisplayFormat = 9, must be between -1 and 8".
	 */
	static void checkBetween(String paramName, int min, int param, int max) {
		if (param < min || param > max) {
			throw new IllegalArgumentException(paramName + " = " + param
					+ ", must be between " + min + " and " + max);
		}
	}

	/**
	 * Private and empty, so together with the final class no instance can be created outside this
	 * class.
	 */
	private OziAPI() {
	}

}
