/*
 * Runs a short end-to-end session against the VelreLia API: load the .map file named by the first
 * argument, convert one position to pixel, UTM and BNG and back, add a waypoint, then feed two
 * NMEA sentences to the moving map and print what the listener reports. A missing argument ends
 * the run with an ArrayIndexOutOfBoundsException.
 */
import com.velrelia.BNGGridRef;
import com.velrelia.LatLon;
import com.velrelia.OziAPI;
import com.velrelia.UTMGridRef;
import com.velrelia.Waypoint;

/**
 * Short example of the VelreLia API: load a map, convert a position, add a waypoint and feed the
 * moving map. Argument: a .map file (for example example/sample.map).
 */
public class VelreLiaExample
{
	public static void main(String[] args) throws Exception
	{
		System.out.println("VelreLia running: " + OziAPI.findOzi() + ", " + OziAPI.getOziVersion());
		OziAPI.loadMap(args[0]);
		System.out.println("Map " + OziAPI.getMapFilePath() + ", datum " + OziAPI.getMapDatum());

		LatLon pos = new LatLon("WGS 84", 51.4778, -0.5);
		System.out.println("Position " + pos + ", pixel " + OziAPI.getPixelXY(pos));
		UTMGridRef utm = new UTMGridRef(pos);
		System.out.println("UTM " + utm + " back to " + OziAPI.convertPositionToLatLon(utm, "WGS 84"));
		BNGGridRef bng = new BNGGridRef(pos);
		// Eight digits keep 4 per half, which is 10 m steps, so parsing the printed reference back
		// lands up to 10 m from the original.
		System.out.println("BNG " + bng.toString(8) + " back to "
				+ OziAPI.convertPositionToLatLon(new BNGGridRef(bng.toString(8)), "WGS 84"));

		OziAPI.addWaypoint(new Waypoint("HOME", 0, pos));
		System.out.println("Waypoint HOME has number " + OziAPI.getWaypointNumberFromName("HOME"));

		OziAPI.startMovingMapAPI();
		OziAPI.sendMovingMapPositionOn((p, track, distance, speed, elevation) -> System.out.printf(
				"Moving map: %s track %.1f distance %.3f km speed %.1f km/h%n", p, track, distance, speed));
		// Each sentence is at 51 degrees 28 minutes N, and the second is one arc-minute further
		// east, so the listener reports the step between them.
		OziAPI.sendMovingMapString("$GPRMC,120000,A,5128.000,N,00030.000,W,10.0,90.0,010124,,*00");
		OziAPI.sendMovingMapString("$GPRMC,120100,A,5128.000,N,00029.000,W,10.0,90.0,010124,,*00");
		OziAPI.sendMovingMapPositionOff();
		OziAPI.stopMovingMap();
	}
}
