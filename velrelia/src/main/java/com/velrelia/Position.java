package com.velrelia;

/**
 * Base type for all positions; only the datum is held here, and it is never null.
 */
public abstract class Position {

    protected String datum;

    public String getDatum() {
        return this.datum;
    }

    // no public constructor for polymorphic base class -
    // intended for use by subclasses only
    protected Position() {
        // An empty datum is used when a subclass does not supply one.
        this.datum = "";
    }

    protected Position(String datum) {

        OziAPI.checkNotNull("datum", datum);

        this.datum = datum;
    }

}
