/*
 * Holds a British National Grid reference as a two-letter square with an easting and northing
 * inside it, read from text or written as text with 0 to 10 digits. Parsing and toString(int)
 * scale the same way: half the digit count gives the digits per axis, and ten to the power of five
 * minus that count is the size of one digit step.
 */
package com.velrelia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * British National Grid Grid Reference class
 */

public class BNGGridRef extends GridRef {
    public BNGGridRef(String square, double easting, double northing) {
        super(Grid.BNG, DATUM, square, easting, northing);
    }

    public BNGGridRef(String ref) throws OziException {
        OziAPI.checkNotNull("ref", ref);
        Matcher m = refSplitterRE.matcher(ref);
        if (!m.matches()) {
            throw new IllegalArgumentException("Illegal BNG grid reference");
        }
        grid = Grid.BNG;
        datum = DATUM;
        zone = m.group(1).toUpperCase();
        // Whitespace between the two digit groups is removed, so "TQ 123 456" becomes "123456":
        // n=6 gives three digits per axis, d=100, easting 12300 and northing 45600.
        ref = m.group(2).replaceAll("\\s+", "");
        int n = ref.length();
        if (zone == null || n > 10 || n % 2 != 0) {
            throw new IllegalArgumentException("Illegal BNG grid reference");
        }
        n /= 2;
        int d = 5 - n;
        d = (int) Math.pow(10, d);
        // When only the square is given, n is 0 and both values stay 0.
        easting = (n > 0) ? Integer.parseInt(ref.substring(0, n), 10) * d : 0;
        northing = (n > 0) ? Integer.parseInt(ref.substring(n, n * 2), 10) * d : 0;
    }

    public BNGGridRef(Position pos) throws OziException {
        super(pos, Grid.BNG, DATUM);
    }
    
    public String toString(int digits) {
        if (digits < 0 || digits > 10 || digits % 2 != 0) {
            throw new IllegalArgumentException("Illegal number of digits for BNG reference");
        }
        if (digits == 0) {
            return zone;
        }
        digits /= 2;
        int d = 5 - digits;
        d = (int) Math.pow(10, d);
        // Builds a pattern such as "%s %03d %03d" for six digits, so each value is zero-padded and
        // cut to whole steps of d; an easting of 12345 prints as 123.
        String fmt = String.format("%%s %%0%1$dd %%0%1$dd", digits);
        return String.format(fmt, zone, (int) easting / d, (int) northing / d);
    }

    public String toString() {
        return toString(10);
    }

    /**
     * Matches two letters, optional spaces, then digits with at most one run of whitespace inside
     * them.
     */
    private static final Pattern refSplitterRE=Pattern.compile("^\\s*([a-zA-Z]{2})\\s*(\\d*(?:\\s+\\d+)?)\\s*$");
    
    public static final String DATUM="Ord Srvy Grt Britn";
}
