// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK): names its source (a drawable
// resource id, a file path or a bitmap) instead of holding pixels.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  public final Object source;

  BitmapDescriptor(Object source) { this.source = source; }
}
