/*
 * Converts between screen pixels and geographic points, and meters to pixels.
 */
package org.osmdroid.api;

import android.graphics.Point;

public interface IProjection {
  IGeoPoint fromPixels(int x, int y);
  Point toPixels(IGeoPoint in, Point reuse);
  float metersToEquatorPixels(float meters);
}
