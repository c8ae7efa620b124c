/*
 * Holds a position as decimal degrees, given directly or as degrees, minutes and seconds.
 */
package qualavo;

public class LatLong {
    private double dlat;
    private double dlong;

    public LatLong(double lat, double lon) {
        this.dlat=lat;
        this.dlong=lon;
    }

    public LatLong(int latb, int latm, double lats, int longb, int longm, double longs) {
        // The parts are summed, so 10, 30, 36 gives 10 + 0.5 + 0.01 = 10.51.
        dlat = latb + (latm / 60.0) + (lats / 3600.0);
        dlong = longb + (longm / 60.0) + (longs / 3600.0);
    }

    public double getLat() {
        return dlat;
    }

    public double getLong() {
        return dlong;
    }

    public String toString() {
        return "Lat:" + dlat + " Long:" + dlong;
    }
}
