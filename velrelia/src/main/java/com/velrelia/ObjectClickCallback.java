package com.velrelia;

/** 
 * Callback definition for VelreLia object clicks.
 */

public interface ObjectClickCallback
{
  /**
   * Receives the clicked object's kind, its position as both lat/lon and UTM, and its name.
   */
  public abstract void objectClickCallback(ObjectClickType objectClickType, LatLon position,
                                           UTMGridRef utmGridRef, String objectName);
}
