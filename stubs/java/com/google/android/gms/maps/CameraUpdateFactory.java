// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK). Bounds move the target to their
// centre and keep the zoom (no view size to fit them to).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {}

  public static CameraUpdate newLatLng(LatLng target) { return new CameraUpdate(target, null); }

  public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return new CameraUpdate(target, zoom); }

  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) { return new CameraUpdate(bounds.getCenter(), null); }

  public static CameraUpdate newCameraPosition(CameraPosition position) { return new CameraUpdate(position.target, position.zoom); }

  public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom); }
}
