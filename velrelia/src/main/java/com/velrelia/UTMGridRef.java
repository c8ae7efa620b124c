/*
 * GridRef on Grid.UTM that adds a hemisphere string, which takes part in equals, hashCode and
 * toString. Constructors given no datum use WGS84. The Position constructor passes the position to
 * GridRef's (pos, grid, datum) constructor and lets its OziException propagate.
 */
package com.velrelia;

public class UTMGridRef extends GridRef {

    public static final String DATUM = "WGS84";

    protected final String hemisphere;

    public UTMGridRef(String datum, String zone, String hemisphere, double easting, double northing) {

        super(Grid.UTM, datum, zone, easting, northing);

        // A null hemisphere becomes "", so hemisphere is never null and equals, hashCode and
        // toString can call methods on it.
        this.hemisphere = hemisphere == null ? "" : hemisphere;
    }

    public UTMGridRef(String datum, String zone, double easting, double northing) {

        super(Grid.UTM, datum, zone, easting, northing);

        this.hemisphere = "";
    }

    public UTMGridRef(String zone, double easting, double northing) {

        super(Grid.UTM, DATUM, zone, easting, northing);

        this.hemisphere = "";
    }

    public UTMGridRef(Position pos) throws OziException {
        super(pos, Grid.UTM, DATUM);

        this.hemisphere = "";
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof UTMGridRef)) {
            return false;
        }
        UTMGridRef thatUGR = (UTMGridRef) that;
        // The instanceof check above already returns false for a plain GridRef, before
        // GridRef.equals is ever consulted.
        return super.equals(that) && thatUGR.hemisphere.equals(this.hemisphere);
    }

    @Override
    public int hashCode() {
        int hash = 23;
        // Mixes GridRef's hash with the hemisphere's using multiplier 51, matching the fields
        // equals compares.
        hash = hash * 51 + super.hashCode();
        hash = hash * 51 + this.hemisphere.hashCode();
        return hash;
    }

    public final String getHemisphere() {
        return this.hemisphere;
    }

    @Override
    public String toString() {
        // Example: zone "33", hemisphere "N", easting 500000.0 and northing 4649776.224 print "33N
        // 500000.00 4649776.22 (" followed by the grid and datum. %.2f rounds both coordinates and
        // uses the default locale.
        return String.format("%s%s %.2f %.2f (%s, %s)",
                             this.zone,
                             this.hemisphere,
                             this.easting,
                             this.northing,
                             this.grid,
                             this.datum);
    }
}
