/*
 * Receives a map click with its kind, map point, latitude/longitude and UTM grid reference.
 */
package com.velrelia;

import java.awt.Point;

/** 
 * Callback definition for Map clicks.
 */

public interface MapClickCallback
{
  public abstract void mapClickCallback(MapClickType mapClickType, Point mapCoordinates,
                                        LatLon mapPosition, UTMGridRef mapUTMGridRef);
}
