/*
 * Converts a latitude and longitude into a UTM zone, easting and northing with Redfearn's series,
 * using the ellipsoid and zone settings read once in the constructor. Each call derives the
 * eccentricity terms, the zone and its central meridian, then the meridian distance and the
 * curvature radii, and feeds these into the easting and northing series.
 */
package qualavo;

import java.util.Properties;

/**
 * Redfearn's transverse Mercator formulas, with the ellipsoid and zone settings of the General
 * Properties (sMajorAxis, invFlat, falseEast, falseNorth, centScaleFact, zoneWidth,
 * zoneOneMeridian). The false northing is added south of the equator.
 */
public class Redfearn {
	private double a, invFlat, falseEast, falseNorth, k0, zoneWidth, zoneOneMeridian;

	/**
	 * Each setting must be present and numeric, or parseDouble throws and no converter is built.
	 */
	public Redfearn(Properties p) {
		a = Double.parseDouble(p.getProperty("sMajorAxis"));
		invFlat = Double.parseDouble(p.getProperty("invFlat"));
		falseEast = Double.parseDouble(p.getProperty("falseEast"));
		falseNorth = Double.parseDouble(p.getProperty("falseNorth"));
		k0 = Double.parseDouble(p.getProperty("centScaleFact"));
		zoneWidth = Double.parseDouble(p.getProperty("zoneWidth"));
		zoneOneMeridian = Double.parseDouble(p.getProperty("zoneOneMeridian"));
	}

	public UTM getUTMFromLatLong(LatLong ll) {
		double f = 1 / invFlat;
		double e2 = 2 * f - f * f, e4 = e2 * e2, e6 = e4 * e2;
		// Zones start half a width west of zoneOneMeridian: with width 6 and meridian -177,
		// longitude 151 gives floor(331 / 6) + 1 = 56, whose central meridian is 153.
		int zone = (int) Math.floor((ll.getLong() - (zoneOneMeridian - zoneWidth / 2)) / zoneWidth) + 1;
		double cm = zoneOneMeridian + (zone - 1) * zoneWidth;
		double phi = Math.toRadians(ll.getLat());
		double w = Math.toRadians(ll.getLong() - cm);
		double s = Math.sin(phi), c = Math.cos(phi), t = Math.tan(phi);
		double t2 = t * t, t4 = t2 * t2, t6 = t4 * t2;
		double m = a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- 3.0 / 8 * (e2 + e4 / 4 + 15 * e6 / 128) * Math.sin(2 * phi)
				+ 15.0 / 256 * (e4 + 3 * e6 / 4) * Math.sin(4 * phi)
				- 35 * e6 / 3072 * Math.sin(6 * phi));
		double rho = a * (1 - e2) / Math.pow(1 - e2 * s * s, 1.5);
		double nu = a / Math.sqrt(1 - e2 * s * s);
		// psi is the ratio of the prime vertical radius nu to the meridian radius rho; its powers
		// feed the higher order terms.
		double psi = nu / rho, psi2 = psi * psi, psi3 = psi2 * psi, psi4 = psi3 * psi;
		double wc = w * c, wc2 = wc * wc;
		double east = k0 * nu * wc * (1 + wc2 / 6 * (psi - t2)
				+ wc2 * wc2 / 120 * (4 * psi3 * (1 - 6 * t2) + psi2 * (1 + 8 * t2) - psi * 2 * t2 + t4)
				+ wc2 * wc2 * wc2 / 5040 * (61 - 479 * t2 + 179 * t4 - t6)) + falseEast;
		double nst = nu * s * w * w / 2 * c;
		double north = k0 * (m + nst * (1 + wc2 / 12 * (4 * psi2 + psi - t2)
				+ wc2 * wc2 / 360 * (8 * psi4 * (11 - 24 * t2) - 28 * psi3 * (1 - 6 * t2) + psi2 * (1 - 32 * t2) - psi * 2 * t2 + t4)
				+ wc2 * wc2 * wc2 / 20160 * (1385 - 3111 * t2 + 543 * t4 - t6)));
		if (ll.getLat() < 0) {
			north += falseNorth;
		}
		return new UTM(zone, east, north);
	}
}
