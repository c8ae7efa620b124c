/*
 * Names the kinds of clickable map objects, each with a text tag returned by getType and toString.
 * stringToEnum goes through the values in declaration order and returns the first whose tag
 * matches the text, ignoring case; if none matches it throws OziException.
 */
package com.velrelia;

/** 
 * Object Click types. 
 */

public enum ObjectClickType
{
  WAYPOINT("wp_click"),
  EVENT("ev_click"),
  MAP_FEATURE("mf_click"),
  MAP_COMMENT("mc_click"),
  ACTIVE_TRACKPOINT("tp_click"),
  ACTIVE_POINT("pp_click");

  private final String type;
  
  public final String getType()
  {
    return type;
  }
  
  public final String toString()
  {
    return type;
  }
  
  private ObjectClickType(String type)
  {
    this.type=type;
  }
  
  private static ObjectClickType stringToEnum(String text) throws OziException
  {
    for (ObjectClickType e : ObjectClickType.values())
      if (e.type.equalsIgnoreCase(text))
        return e;
    throw new OziException("Invalid MapClickType string '"+text+"'");
  }
}
