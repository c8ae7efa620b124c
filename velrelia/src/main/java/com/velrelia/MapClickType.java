/*
 * Names the single and double map click kinds, each with a text tag returned by getType and
 * toString; stringToEnum maps a tag back to its kind, ignoring case, and throws OziException when
 * no tag matches.
 */
package com.velrelia;

/** 
 * Map Click types. 
 */

public enum MapClickType
{
  SINGLE("map_click"),
  DOUBLE("map_dblclick");
  
  private final String type;
  
  public final String getType()
  {
    return type;
  }
  
  public final String toString()
  {
    return type;
  }
  
  private MapClickType(String type)
  {
    this.type=type;
  }
  
  private static MapClickType stringToEnum(String text) throws OziException
  {
    for (MapClickType e : MapClickType.values())
      if (e.type.equalsIgnoreCase(text))
        return e;
    throw new OziException("Invalid MapClickType string '"+text+"'");
  }
}
