/*
 * Track kinds, each with a numeric code and a display string. The codes 0, 1, 10 and 20 are not
 * contiguous, so getInteger, not ordinal(), gives the code.
 */
package com.velrelia;

public enum TrackType {

    LINE(0, "Line"),
    POINTS(1, "Points"),
    POLYGON(10, "Polygon"),
    ALARM_ZONE(20, "Alarm Zone");

    private final int integer;

    private final String string;

    final public int getInteger() {
        return this.integer;
    }

    final public String getString() {
        return this.string;
    }

    @Override
    final public String toString() {
        // valueOf still needs the constant name, e.g. ALARM_ZONE, not "Alarm Zone".
        return this.string;
    }

    private TrackType(int integer, String string) {
        this.integer = integer;
        this.string = string;
    }

}
