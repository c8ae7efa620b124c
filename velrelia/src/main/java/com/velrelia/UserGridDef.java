/*
 * Named set of seven numeric parameters for a user-defined grid, used by UserGridRef and
 * OziAPI.convertPositionToGridRef. All fields are final primitives or a String, so an instance
 * never changes after construction. The six-argument constructor fills lat1 and lat2 with 0.0, and
 * only the name is null-checked. Equality and hashing use the seven numbers and ignore the name,
 * so two definitions that differ only in name are equal and hash alike.
 */
package com.velrelia;

public class UserGridDef {

    protected final String name;

    protected final double lat0;

    protected final double lon0;

    protected final double lat1;

    protected final double lat2;

    protected final double k0;

    protected final double x0;

    protected final double y0;

    /**
     * The body can only throw IllegalArgumentException, for a null name. It still declares the
     * checked OziException, so every caller must catch or declare it, as UserGridRef's static
     * initializer does.
     */
    public UserGridDef(String name,
                       double lat0,
                       double lon0,
                       double lat1,
                       double lat2,
                       double k0,
                       double x0,
                       double y0) throws OziException {

        OziAPI.checkNotNull("name", name);

        this.name = name;
        this.lat0 = lat0;
        this.lon0 = lon0;
        this.lat1 = lat1;
        this.lat2 = lat2;
        this.k0 = k0;
        this.x0 = x0;
        this.y0 = y0;
    }

    public UserGridDef(String name,
                       double lat0,
                       double lon0,
                       double k0,
                       double x0,
                       double y0) throws OziException {

        // Example: ("G", 10.0, 20.0, 0.9996, 500000.0, 0.0) stores lat1 = lat2 = 0.0. It is equal
        // to the eight-argument form given those zeros explicitly.
        this(name, lat0, lon0, 0.0, 0.0, k0, x0, y0);
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof UserGridDef)) {
            return false;
        }
        UserGridDef thatUGD = (UserGridDef) that;
        // name is left out of the comparison, and hashCode below leaves it out too, which keeps
        // the two consistent.
        return thatUGD.lat0 == this.lat0 &&
               thatUGD.lon0 == this.lon0 &&
               thatUGD.lat1 == this.lat1 &&
               thatUGD.lat2 == this.lat2 &&
               thatUGD.k0 == this.k0 &&
               thatUGD.x0 == this.x0 &&
               thatUGD.y0 == this.y0;
    }

    @Override
    public int hashCode() {
        int hash = 23;
        // Each double is folded as in Double.hashCode (high 32 bits XOR low 32 bits) and mixed in
        // with multiplier 51, in the same field order as equals.
        long l = Double.doubleToLongBits(this.lat0);
        hash = hash * 51 + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.lon0);
        hash = hash * 51 + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.lat1);
        hash = hash * 51 + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.lat2);
        hash = hash * 51 + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.k0);
        hash = hash* 51 + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.x0);
        hash = hash* 51 + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(this.y0);
        hash = hash* 51 + (int)(l ^ (l >>> 32));
        return hash;
    }

    public final String getName() {
        return this.name;
    }

    public final double getLat0() {
        return this.lat0;
    }

    public final double getLon0() {
        return this.lon0;
    }

    public final double getLat1() {
        return this.lat1;
    }

    public final double getLat2() {
        return this.lat2;
    }

    public final double getK0() {
        return this.k0;
    }

    public final double getX0() {
        return this.x0;
    }

    public final double getY0() {
        return this.y0;
    }

    @Override
    public String toString() {
        // %g uses six significant digits in the default locale. UserGridRef's default definition
        // prints "Unknown: lat0=0.00000 lon0=0.00000 lat1=0.00000 lat2=0.00000 k0=1.00000
        // x0=0.00000 y0=0.00000".
        return String.format("%s: lat0=%g lon0=%g lat1=%g lat2=%g k0=%g x0=%g y0=%g",
                             this.name,
                             this.lat0,
                             this.lon0,
                             this.lat1,
                             this.lat2,
                             this.k0,
                             this.x0,
                             this.y0);
    }

}
