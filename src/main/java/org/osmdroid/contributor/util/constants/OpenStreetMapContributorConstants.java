/*
 * Limits and defaults for deciding whether a recorded track is worth contributing.
 */
package org.osmdroid.contributor.util.constants;

public interface OpenStreetMapContributorConstants {
  // check whether to contribute an OSM track
  int MINGEOPOINTS_FOR_OSM_CONTRIBUTION = 100;
  int MINDIAGONALMETERS_FOR_OSM_CONTRIBUTION = 300;
  String OSM_USERNAME = "PUT_YOUR_USERNAME_HERE";
  String OSM_PASSWORD = "PUT_YOUR_PASSWORD_HERE";
  String OSM_CREATOR_INFO = "AndNav - http://www.andnav.example - Android Navigation System";
  /**
   * Integer.MIN_VALUE marks an int that has no value yet.
   */
  int NOT_SET = Integer.MIN_VALUE;
}
