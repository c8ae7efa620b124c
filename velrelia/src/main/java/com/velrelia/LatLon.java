/*
 * Describes a position as latitude and longitude in decimal degrees on a named datum. Another
 * Position can be converted to a given datum, or to OziAPI's map datum, through
 * OziAPI.convertPositionToLatLon, and the result's values are copied. Equality and hashing use the
 * datum and both coordinates, comparing the doubles exactly.
 */
package com.velrelia;

/** 
 * Representation of VelreLia Lat/Lon Position.
 */

public class LatLon extends Position
{
  public LatLon(String datum, double lat, double lon)  throws OziException
  {
    OziAPI.checkNotNull("datum", datum);
    this.datum=datum;
    this.lat=lat;
    this.lon=lon;
  }
  
  public LatLon(double lat, double lon)  throws OziException
  {
    this(OziAPI.getMapDatum(), lat, lon);
  }
  
  public LatLon(Position position, String newDatum) throws OziException
  { 
    OziAPI.checkNotNull("position", position);
    OziAPI.checkNotNull("newDatum", newDatum);
    LatLon tmp=OziAPI.convertPositionToLatLon(position, newDatum);
    // The datum is taken from the converted result, not from newDatum.
    this.datum=tmp.datum;
    this.lat=tmp.lat;
    this.lon=tmp.lon;
  }
  
  public LatLon(Position pos) throws OziException
  { 
    this(pos, OziAPI.getMapDatum());
  }

  public boolean equals(Object that)
  {
    if (this==that)
      return true;
    if (!(that instanceof LatLon))
      return false;
    LatLon thatLL=(LatLon)that;
    return (thatLL.datum.equals(datum) &&
            thatLL.lat==lat &&
            thatLL.lon==lon);
  }
  
  public int hashCode()
  {
    int hash=23;
    hash=51*hash+datum.hashCode();
    long l=Double.doubleToLongBits(lat);
    hash=51*hash+(int)(l^(l>>>32));
    l=Double.doubleToLongBits(lon);
    hash=51*hash+(int)(l^(l>>>32));
    return hash;
  }

  /**
   * Return latitude in decimal degrees.
   */
  public final double getLat()
  {
    return lat;
  }

  /**
   * Return longitude in decimal degrees.
   */
  public final double getLon()
  {
    return lon;
  }
  
  public String toString()
  {
    // Prints six decimal places, so values that differ by less than a millionth of a degree look
    // the same yet still compare unequal.
    return String.format("%6.6f %6.6f (%s)", lat, lon, datum);
  }
  
  protected double lat;
  protected double lon;
}
