/*
 * Holds a position, altitude and Calendar date in final fields for one track point, as passed to
 * OziAPI.addTrackPoint. The constructor null-checks the position and date, and equals and hashCode
 * compare all three fields by value.
 */
package com.velrelia;

import java.util.Calendar;

public class TrackPoint {

    protected final Position position;

    protected final double altitude;

    protected final Calendar date;

    public TrackPoint(Position position, double altitude, Calendar date) {

        OziAPI.checkNotNull("position", position);
        OziAPI.checkNotNull("date", date);

        this.position = position;
        this.altitude = altitude;
        this.date = date;
    }

    public TrackPoint(Position position, double altitude) {
        // The date defaults to Calendar.getInstance(), the current time in the default time zone,
        // so two points built this way usually are not equal.
        this(position, altitude, Calendar.getInstance());
    }

    public TrackPoint(Position position) {
        // Altitude defaults to OziAPI.UNKALT, and date defaults to the current time.
        this(position, OziAPI.UNKALT, Calendar.getInstance());
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof TrackPoint)) {
            return false;
        }
        TrackPoint thatTP = (TrackPoint) that;
        // The fields cannot be null here because the constructor rejects a null position or date.
        // Altitude is compared with ==.
        return thatTP.position.equals(this.position) &&
               thatTP.altitude == this.altitude &&
               thatTP.date.equals(this.date);
    }

    @Override
    public int hashCode() {
        int hash = 23;
        hash = hash * 51 + this.position.hashCode();
        // Folds the 64 altitude bits into an int by XORing the high and low halves, giving the
        // same value as Double.hashCode.
        long l = Double.doubleToLongBits(this.altitude);
        hash = hash * 51 + (int)(l ^ (l >>> 32));
        hash = hash * 51 + this.date.hashCode();
        return hash;
    }

    public final Position getPosition() {
        return this.position;
    }

    public final double getAltitude() {
        return this.altitude;
    }

    public final Calendar getDate() {
        return this.date;
    }

}
