package com.velrelia;

/** 
 * Callback definition for Odometer.
 */

public interface OedometerCallback
{
  /**
   * Called with a distance value only; no other state is passed.
   */
  public abstract void oedometerCallback(double distance);
}
