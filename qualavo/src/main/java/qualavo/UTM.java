/*
 * Holds a UTM zone, easting and northing that cannot change after construction; Redfearn produces
 * it and StringReplacer reads it for its utm codes.
 */
package qualavo;

/**
 * A UTM position: zone, easting and northing in metres.
 */
public class UTM {
	private int zone;
	private double easting;
	private double northing;

	public UTM(int zone, double easting, double northing) {
		this.zone = zone;
		this.easting = easting;
		this.northing = northing;
	}

	public int getZone() {
		return zone;
	}

	public double getEasting() {
		return easting;
	}

	public double getNorthing() {
		return northing;
	}

	public String toString() {
		return "Zone:" + zone + " E:" + easting + " N:" + northing;
	}
}
