// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK): a new target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
  private final LatLng target;
  private final Float zoom;

  CameraUpdate(LatLng target, Float zoom) {
    this.target = target;
    this.zoom = zoom;
  }

  CameraPosition apply(CameraPosition from) {
    return CameraPosition.fromLatLngZoom(target != null ? target : from.target, zoom != null ? zoom : from.zoom);
  }
}
