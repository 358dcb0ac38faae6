package org.osmdroid.api;

import android.location.Location;
import android.os.Bundle;

public interface IMyLocationOverlay {
  /**
   * Has the same signature as LocationListener.onStatusChanged, so provider status changes can be
   * passed straight through.
   */
  void onStatusChanged(String provider, int status, Bundle extras);

  // --------------------------------------------
  // My Location
  // --------------------------------------------
  /**
   * Enables "My Location" (~user location detection and following)
   * HINT: Don't forget to call this method on activity's resume to avoid loosing the GPS fix
   * 
   * @return true if it was enabled
   */
  public boolean enableMyLocation();

  /**
   * Disables "My Location" (~user location detection and following)
   */
  public void disableMyLocation();

  /**
   * @return true if location detect&follow is enabled
   */
  public boolean isMyLocationEnabled();

  public Location getLastFix();

  // --------------------------------------------
  // Compass
  // --------------------------------------------
  /**
   * Enables "compass" (~user orientation detection&update)
   * HINT: Don't forget to call this method on activity's resume to avoid loosing the compass updates
   * 
   * @return true if it was enabled
   */
  public boolean enableCompass();

  /**
   * Disables "compass" (~user orientation detection&update)
   */
  public void disableCompass();

  /**
   * @return true if it is enabled
   */
  public boolean isCompassEnabled();

  public float getOrientation();

  public boolean runOnFirstFix(Runnable runOnFirstFix);

}
