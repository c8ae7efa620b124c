package com.velrelia;

/** 
 * Representation of VelreLia Navigation data toward a Waypoint.
 */

public class NavigationData
{
  /**
   * <p>Description:</p>
   * <ul>
   *   <li>waypointName: Name of Waypoint. Input parameter.</li>
   *   <li>waypointDescription: Description of Waypoint.</li>
   *   <li>distance: Distance from last position.</li>
   *   <li>bearing: Bearing from last position.</li>
   * </ul>
   */
  public String getWaypointName()
  {
    return waypointName;
  }
  
  public String getWaypointDescription()
  {
    return waypointDescription;
  }

  public double getDistance()
  {
    return distance;
  }
  
  public double getBearing()
  {
    return bearing;
  }
  
  /**
   * The constructor is private: only the native library creates instances.
   */
  private NavigationData(String waypointName, String waypointDescription, double distance, double bearing)
    throws OziException
  {
    this.waypointName=waypointName;
    this.waypointDescription=waypointDescription;
    this.distance=distance;
    this.bearing=bearing;
  }
  
  /**
   * All fields are final. Without an equals override, two instances compare by identity.
   */
  private final String waypointName;
  private final String waypointDescription;
  private final double distance;
  private final double bearing;
}
