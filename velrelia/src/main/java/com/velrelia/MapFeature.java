/*
 * Records a named map feature at a Position, with a description and picture, symbol and waypoint
 * names. The short constructor sets those three names to empty strings, and both constructors pass
 * every value through OziAPI.checkNotNull. Equality and hashing use all six values, while number
 * is left out of both.
 */
package com.velrelia;

/** 
 * Representation of VelreLia Map Feature.
 *
 * <p>Description:</p>
 * <ul>
 *   <li>name: Name of MapFeature. Input parameter.</li>
 *   <li>position: Position of MapFeature.</li>
 *   <li>description: Description of MapFeature.</li>
 *   <li>pictureName: Name of associated picture.</li>
 *   <li>symbolName: Name of associated map feature symbol.</li>
 *   <li>waypointName: Name of associated waypoint.</li>
 * </ul>
 */

public class MapFeature
{
  /**
   * Each text argument goes through the null check, so pass "" for a picture, symbol or waypoint
   * that is not used.
   */
  public MapFeature(String name, Position position, String description, String pictureName,
                    String symbolName, String waypointName)
  {
    OziAPI.checkNotNull("name", name);
    OziAPI.checkNotNull("position", position);
    OziAPI.checkNotNull("description", description);
    OziAPI.checkNotNull("pictureName", pictureName);
    OziAPI.checkNotNull("symbolName", symbolName);
    OziAPI.checkNotNull("waypointName", waypointName);
    this.name=name;
    this.position=position;
    this.description=description;
    this.pictureName=pictureName;
    this.symbolName=symbolName;
    this.waypointName=waypointName;
    // Both constructors leave number at -1, and because it is final nothing in this class changes
    // it afterwards.
    this.number=-1;
  }
  
  public MapFeature(String name, Position position, String description)
  {
    // Empty strings stand for the absent picture, symbol and waypoint names, so the equals and
    // hashCode calls on those fields have a value to work on.
    this(name, position, description, "", "", "");
  }
  
  public boolean equals(Object that)
  {
    if (this==that)
      return true;
    if (!(that instanceof MapFeature))
      return false;
    MapFeature thatMF=(MapFeature)that;
    // Each field is compared with its own equals call, so every field must be non-null; features
    // that differ only in number are still equal.
    return (thatMF.name.equals(name) &&
            thatMF.position.equals(position) &&
            thatMF.description.equals(description) &&
            thatMF.pictureName.equals(pictureName) &&
            thatMF.symbolName.equals(symbolName) &&
            thatMF.waypointName.equals(waypointName));
  }
  
  public int hashCode()
  {
    int hash=23;
    // Uses the same six fields as equals, so equal features always get equal hashes.
    hash=51*hash+name.hashCode();
    hash=51*hash+position.hashCode();
    hash=51*hash+description.hashCode();
    hash=51*hash+pictureName.hashCode();
    hash=51*hash+symbolName.hashCode();
    hash=51*hash+waypointName.hashCode();
    return hash;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final Position getPosition()
  {
    return position;
  }
  
  public final String getDescription()
  {
    return description;
  }
  
  public final String getPictureName()
  {
    return pictureName;
  }
  
  public final String getSymbolName()
  {
    return symbolName;
  }
  
  public final String getWaypointName()
  {
    return waypointName;
  }
  
  public final int getNumber()
  {
    return number;
  }
  
  protected final String name;
  protected final Position position;
  protected final String description;
  protected final String pictureName;
  protected final String symbolName;
  protected final String waypointName;
  protected final int number;
}
