/*
 * Describes a position as a grid, zone, easting and northing on a datum, extending Position.
 * Constructors either take these values directly, using the static default grid and OziAPI's map
 * datum for any that are left out, or convert an existing Position through
 * OziAPI.convertPositionToGridRef. newGridRef picks a subclass from the grid: UTM, user TM and
 * both British grid names get their own types, and any other grid makes a plain GridRef.
 */
package com.velrelia;

/** 
 * Representation of VelreLia Grid Reference.
 */

public class GridRef extends Position
{
  public GridRef(Grid grid, String datum, String zone, double easting, double northing)
  {
    super(datum);
    OziAPI.checkNotNull("grid", grid);
    OziAPI.checkNotNull("zone", zone);
    // Only a UserGridRef may carry TM_USER; the check looks at the class of the object being
    // built, so subclass constructors that call this one are included.
    if (grid==Grid.TM_USER && !(this instanceof UserGridRef))
      throw new IllegalArgumentException("Illegal user grid type");
    this.grid=grid;
    this.zone=zone;
    this.easting=easting;
    this.northing=northing;
  }
  
  public GridRef(String datum, String zone, double easting, double northing)
  {
    this(getDefaultGrid(), datum, zone, easting, northing);
  }
  
  public GridRef(String zone, double easting, double northing) throws OziException
  {
    this(getDefaultGrid(), OziAPI.getMapDatum(), zone, easting, northing);
  }
  
  public GridRef(Position position, Grid newGrid, String newDatum) throws OziException
  { 
    OziAPI.checkNotNull("position", position);
    OziAPI.checkNotNull("newGrid", newGrid);
    OziAPI.checkNotNull("newDatum", newDatum);
    // The converted result is a temporary: only its zone and coordinates are kept, while grid and
    // datum come from the arguments.
    GridRef tmp=OziAPI.convertPositionToGridRef(position, newGrid, newDatum, null);
    this.datum=newDatum;
    this.grid=newGrid;
    this.zone=tmp.zone;
    this.easting=tmp.easting;
    this.northing=tmp.northing;
  }
  
  public GridRef(Position pos) throws OziException
  { 
    this(pos, getDefaultGrid(), OziAPI.getMapDatum());
  }

  public boolean equals(Object that)
  {
    if (this==that)
      return true;
    if (!(that instanceof GridRef))
      return false;
    GridRef thatGR=(GridRef)that;
    // Datum is left out of the comparison, so references with equal values on different datums
    // count as equal.
    return (thatGR.grid.equals(grid) &&
            thatGR.zone.equals(zone) &&
            thatGR.easting==easting &&
            thatGR.northing==northing);
  }
  
  public int hashCode()
  {
    int hash=23;
    hash=51*hash+grid.getInteger();
    hash=51*hash+zone.hashCode();
    long l=Double.doubleToLongBits(easting);
    hash=51*hash+(int)(l^(l>>>32));
    l=Double.doubleToLongBits(northing);
    hash=51*hash+(int)(l^(l>>>32));
    return hash;
  }

  /**
   * Return Grid.
   */
  public final Grid getGrid()
  {
    return grid;
  }
  
  /**
   * Return Zone as a String.
   */
  public final String getZone()
  {
    return zone;
  }

  /** 
   * Return easting.
   */
  public final double getEasting()
  {
    return easting;
  }

  /**
   * Return northing.
   */
  public final double getNorthing()
  {
    return northing;
  }
  
  public String toString()
  {
    return String.format("%s %.2f %.2f (%s %s)", zone, easting, northing, grid, datum);
  }
  
  private static GridRef newGridRef(Grid grid, String datum, String zone, double easting, double northing,
                                    String hemisphere, UserGridDef userGrid) throws OziException
  {
    switch (grid)
    {
      case UTM:
        return new UTMGridRef(datum, zone, hemisphere, easting, northing);
      case TM_USER:
        return new UserGridRef(userGrid, datum, zone, easting, northing);
      case BNG:
      case OSGB:
        // BNGGridRef always sets its own datum, so the datum argument has no effect on this
        // branch, just as hemisphere and userGrid are used only by the UTM and user-grid branches.
        return new BNGGridRef(zone, easting, northing);
      default:
        return new GridRef(grid, datum, zone, easting, northing);
    }
  }

  /**
   * Changes the grid that every later constructor uses when no grid is given; the field is static,
   * so the change applies to all instances.
   */
  public static final void setDefaultGrid(Grid grid)
  {
    defaultGrid=grid;
  }
  
  public static final Grid getDefaultGrid()
  {
    return defaultGrid;
  }
  
  /**
   * Used by subclasses that fill in the fields themselves, such as the BNG text parser; it starts
   * with the default grid, the map datum, an empty zone and zero coordinates.
   */
  protected GridRef() throws OziException
  {
    this.grid=getDefaultGrid();
    this.datum=OziAPI.getMapDatum();
    this.zone="";
    this.easting=0;
    this.northing=0;
  }
  
  protected Grid grid;
  protected String zone;
  protected double easting;
  protected double northing;
  
  protected static Grid defaultGrid=Grid.UTM;
}
