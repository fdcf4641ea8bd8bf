// Stand-in for com.google.maps.android.PolyUtil (android-maps-utils): even-odd point-in-polygon test counting the edges
// crossed northward from the point, edges straight in latitude/longitude the short way round (geodesic not told apart);
// on-path test by distance in metres to each segment on a local flat projection.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;

public final class PolyUtil {
  private PolyUtil() {}

  public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
    boolean inside = false;
    for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
      LatLng a = polygon.get(j), b = polygon.get(i);
      double da = wrap(a.longitude - point.longitude), d = wrap(b.longitude - a.longitude);
      if ((da > 0) != (da + d > 0) && a.latitude - (b.latitude - a.latitude) * da / d > point.latitude) inside = !inside;
    }
    return inside;
  }

  public static boolean isLocationOnPath(LatLng point, List<LatLng> polyline, boolean geodesic, double tolerance) {
    double k = 6371009 * Math.PI / 180, kx = k * Math.cos(Math.toRadians(point.latitude));
    for (int i = 0; i < polyline.size(); i++) {
      LatLng a = polyline.get(i), b = polyline.get(Math.min(i + 1, polyline.size() - 1));
      double ax = wrap(a.longitude - point.longitude) * kx, ay = (a.latitude - point.latitude) * k;
      double dx = wrap(b.longitude - a.longitude) * kx, dy = (b.latitude - a.latitude) * k, len = dx * dx + dy * dy;
      double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
      if (Math.hypot(ax + t * dx, ay + t * dy) <= tolerance) return true;
    }
    return false;
  }

  private static double wrap(double degrees) { return ((degrees + 180) % 360 + 360) % 360 - 180; }
}
