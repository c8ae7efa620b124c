/*
 * Lists the supported grid systems, each with an integer code and a display label that toString
 * returns. BNG and OSGB share code 3 and the same label, so neither the code nor the text tells
 * them apart.
 */
package com.velrelia;

/**
 * VelreLia supported grids
 * 
 */

public enum Grid
{
  UTM(1, "UTM Grid"),
  TM_USER(2, "TM (User) Grid"),
  BNG(3, "British National Grid"),
  OSGB(3, "British National Grid"),
  IRISH(4, "Irish Grid"),
  NZ(5, "New Zealand Grid"),
  SWEDISH(6, "Swedish"),
  SWISS(7, "Swiss Grid"),
  FRANCE_I(8, "France I Grid"),
  FRANCE_II(9, "France II Grid"),
  FRANCE_III(10, "France III Grid"),
  FRANCE_IV(11, "France IV Grid"),
  ITALY_1(12, "Italy 1 Grid"),
  ITALY_2(13, "Italy 2 Grid"),
  VICMAP_TM(14, "Vicmap TM Grid");
  
  private final int integer;
  private final String string;
  
  public final int getInteger()
  {
    return integer;
  }
  
  public final String getString()
  {
    return string;
  }
  
  public String toString()
  {
    return string;
  }
  
  private Grid(int integer, String string)
  {
    this.integer=integer;
    this.string=string;
  }
}
