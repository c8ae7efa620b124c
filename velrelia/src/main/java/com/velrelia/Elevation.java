package com.velrelia;

/** 
 * Representation of VelreLia Elevation class.
 */

public final class Elevation
{
  /**
   * Elevation result.
   *
   * <p>Description:</p>
     <ul>
       <li>position: point location.</li>
       <li>altitude: Altitude at the point location.</li>
       <li>fileName: File elevation was obtained from.</li>
       <li>resolution: Resolution of the elevation data.</li>
     </ul>
   */
  public Position getPosition()
  {
    return position;
  }
  
  public double getAltitude()
  {
    return altitude;
  }
  
  public String getFileName()
  {
    return fileName;
  }
  
  public String getResolution()
  {
    return resolution;
  }
  
  /**
   * The constructor is private: only the native library creates instances.
   */
  private Elevation(Position position, double altitude, String fileName, String resolution) throws OziException
  {
    this.position=position;
    this.altitude=altitude;
    this.fileName=fileName;
    this.resolution=resolution;
  }
  
  /**
   * Only position and altitude count here; fileName and resolution are ignored. hashCode uses the
   * same two fields.
   */
  public boolean equals(Object that)
  {
    if (this==that)
      return true;
    if (!(that instanceof Elevation))
      return false;
    Elevation thatE=(Elevation)that;
    // Altitude is compared with ==, so a NaN altitude never equals another instance.
    return (thatE.position.equals(position) &&
            thatE.altitude==altitude);
  }
  
  public int hashCode()
  {
    int hash=23;
    hash=51*hash+position.hashCode();
    long l=Double.doubleToLongBits(altitude);
    hash=51*hash+(int)(l^(l>>>32));
    return hash;
  }
  
  private final Position position;
  private final double altitude;
  private final String fileName;
  private final String resolution;
}
