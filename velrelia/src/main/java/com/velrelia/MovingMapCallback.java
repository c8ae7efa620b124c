package com.velrelia;

/** 
 * Callback definition for Moving Map Positions.
 */

public interface MovingMapCallback
{
  /**
   * Receives each reported position together with track, distance, speed and elevation.
   */
  public abstract void movingMapCallback(LatLon pos, double track, double distance,
                                         double speed, double elevation);
}
