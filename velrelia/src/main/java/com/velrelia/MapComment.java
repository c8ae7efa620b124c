package com.velrelia;

/** 
 * Representation of VelreLia Map Comment.
 *
 * <p>Description:</p>
 * <ul>
 *   <li>name: Name of MapComment. Input parameter.</li>
 *   <li>position: Position of MapComment.</li>
 *   <li>foreColor: Text fore colour in RGB (0xBBGGRR).</li>
 *   <li>backColor: Text background colour in RGB (0xBBGGRR).</li>
 *   <li>width: Width of MapComment.</li>
 *   <li>height: Height of MapComment.</li>
 *   <li>fontSize: Font Size.</li>
 *   <li>fontStyle: Font Style (0 (normal) to 1 (bold)).</li>
 *   <li>number: Number of MapComment within Map.</li>
 * </ul>
 */

public class MapComment
{
  /**
   * Colours run from 0 to 0xFFFFFF in blue-green-red order, so pure red is 0x0000FF.
   */
  public MapComment(String name, Position position,
                    int foreColor, int backColor, 
                    int width, int height, 
                    int fontSize, int fontStyle)
  {
    OziAPI.checkNotNull("name", name);
    OziAPI.checkNotNull("position", position);
    // DEFVAL is allowed below the real range. The two-argument constructor passes DEFVAL for
    // every optional value.
    OziAPI.checkBetween("foreColor", OziAPI.DEFVAL, foreColor, 0xFFFFFF);
    OziAPI.checkBetween("backColor", OziAPI.DEFVAL, backColor, 0xFFFFFF);
    OziAPI.checkBetween("fontStyle", OziAPI.DEFVAL, fontStyle, 1);
    this.name=name;
    this.position=position;
    this.foreColor=foreColor;
    this.backColor=backColor;
    // width, height and fontSize are not range-checked.
    this.width=width;
    this.height=height;
    this.fontSize=fontSize;
    this.fontStyle=fontStyle;
    // Always -1 from both constructors, and ignored by equals and hashCode.
    this.number=-1;
  }
  
  public MapComment(String name, Position position)
  {
    this(name, position, OziAPI.DEFVAL, OziAPI.DEFVAL, OziAPI.DEFVAL, OziAPI.DEFVAL,
         OziAPI.DEFVAL, OziAPI.DEFVAL);
  }
  
  public boolean equals(Object that)
  {
    if (this==that)
      return true;
    if (!(that instanceof MapComment))
      return false;
    MapComment thatMC=(MapComment)that;
    return (thatMC.name.equals(name) &&
            thatMC.position.equals(position) &&
            thatMC.foreColor==foreColor &&
            thatMC.backColor==backColor &&
            thatMC.width==width &&
            thatMC.height==height &&
            thatMC.fontSize==fontSize &&
            thatMC.fontStyle==fontStyle);
  }
  
  public int hashCode()
  {
    int hash=23;
    hash=51*hash+name.hashCode();
    hash=51*hash+position.hashCode();
    // Int fields are added directly, so overflow simply wraps around.
    hash=51*hash+foreColor;
    hash=51*hash+backColor;
    hash=51*hash+width;
    hash=51*hash+height;
    hash=51*hash+fontSize;
    hash=51*hash+fontStyle;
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
  
  public final int getForeColor()
  {
    return foreColor;
  }
  
  public final int getBackColor()
  {
    return backColor;
  }
  
  public final int getWidth()
  {
    return width;
  }
  
  public final int getHeight()
  {
    return height;
  }
  
  public final int getFontSize()
  {
    return fontSize;
  }
  
  public final int getFontStyle()
  {
    return fontStyle;
  }
  
  public final int getNumber()
  {
    return number;
  }
  
  protected final String name;
  protected final Position position;
  protected final int foreColor;
  protected final int backColor;
  protected final int width;
  protected final int height;
  protected final int fontSize;
  protected final int fontStyle;
  protected final int number;
}
