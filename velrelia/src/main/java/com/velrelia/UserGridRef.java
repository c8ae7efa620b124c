/*
 * GridRef on Grid.TM_USER that also carries a UserGridDef, which takes part in equals and
 * hashCode. References built without a definition share one static default definition named
 * "Unknown".
 */
package com.velrelia;

public class UserGridRef extends GridRef {

    protected final UserGridDef userGridDef;

    protected static UserGridDef defaultUserGridDef;

    static {
        try {
            // Six-argument form: lat0 0, lon0 0, k0 1.0, x0 0 and y0 0, with lat1 and lat2 filled
            // as 0.0. The catch is there only because that constructor declares the checked
            // OziException. One instance can serve every reference because UserGridDef's fields
            // are all final.
            defaultUserGridDef = new UserGridDef("Unknown", 0.0, 0.0, 1.0, 0.0, 0.0);
        } catch (OziException e) {
            // this should never happen
        }
    }

    public UserGridRef(UserGridDef userGridDef,
                       String datum,
                       String zone,
                       double easting,
                       double northing) {

        super(Grid.TM_USER, datum, zone, easting, northing);

        // Runs after super(...) because Java requires the superclass constructor first. GridRef
        // therefore sees the arguments before a null userGridDef is rejected.
        OziAPI.checkNotNull("userGridDef", userGridDef);

        this.userGridDef = userGridDef;
    }

    public UserGridRef(String datum, String zone, double easting, double northing) {

        this(defaultUserGridDef, datum, zone, easting, northing);
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof UserGridRef)) {
            return false;
        }
        UserGridRef thatUGR = (UserGridRef) that;
        return super.equals(thatUGR) &&
               this.userGridDef.equals(thatUGR.userGridDef);
    }

    @Override
    public int hashCode() {
        int hash = 23;
        hash = hash * 51 + super.hashCode();
        hash = hash * 51 + this.userGridDef.hashCode();
        return hash;
    }

}
