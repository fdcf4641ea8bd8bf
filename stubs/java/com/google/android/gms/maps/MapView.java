// Stand-in for com.google.android.gms.maps.MapView (Google Maps SDK): a plain FrameLayout renderer that hands over a GoogleMap keeping what the app draws.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private final GoogleMap map = new GoogleMap();

  public MapView(Context context) { super(context); }

  public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

  public MapView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

  /** The map handed to onMapReady, for a run to read what was drawn. */
  public GoogleMap getMap() { return map; }

  public void getMapAsync(OnMapReadyCallback callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
  }

  public void onCreate(Bundle savedInstanceState) {}

  public void onResume() {}

  public void onPause() {}

  public void onDestroy() {}

  public void onLowMemory() {}

  public void onSaveInstanceState(Bundle outState) {}
}
