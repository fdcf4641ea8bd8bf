// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
  private BitmapDescriptorFactory() {}

  /**
   * Works without map initialization, which the SDK's factory needs.
   */
  public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId); }

  public static BitmapDescriptor fromPath(String absolutePath) { return new BitmapDescriptor(absolutePath); }

  public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(image); }
}
