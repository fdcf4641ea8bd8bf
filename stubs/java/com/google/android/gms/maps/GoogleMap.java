// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK): draws nothing, keeps the markers, lines,
// overlays, camera, map type and listeners the app sets, readable by a run.
package com.google.android.gms.maps;

import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
  public static final int MAP_TYPE_NONE = 0;
  public static final int MAP_TYPE_NORMAL = 1;
  public static final int MAP_TYPE_SATELLITE = 2;
  public static final int MAP_TYPE_TERRAIN = 3;
  public static final int MAP_TYPE_HYBRID = 4;

  public final List<Marker> markers = new ArrayList<>();
  public final List<Polyline> polylines = new ArrayList<>();
  public final List<GroundOverlay> groundOverlays = new ArrayList<>();
  public InfoWindowAdapter infoWindowAdapter;
  public OnInfoWindowClickListener onInfoWindowClickListener;
  public OnMarkerClickListener onMarkerClickListener;
  public OnMapClickListener onMapClickListener;
  public OnCameraMoveStartedListener onCameraMoveStartedListener;
  public MapStyleOptions mapStyle;
  private int mapType = MAP_TYPE_NORMAL;
  private boolean myLocationEnabled;
  private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);

  GoogleMap() {}

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(this, options);
    markers.add(marker);
    return marker;
  }

  public Polyline addPolyline(PolylineOptions options) {
    Polyline line = new Polyline(this, options);
    polylines.add(line);
    return line;
  }

  /**
   * Adds the overlay unchecked, while the SDK throws IllegalArgumentException when the options
   * lack an image or a position.
   */
  public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
    GroundOverlay overlay = new GroundOverlay(this, options);
    groundOverlays.add(overlay);
    return overlay;
  }

  public void clear() {
    markers.clear();
    polylines.clear();
    groundOverlays.clear();
  }

  public int getMapType() { return mapType; }

  public void setMapType(int type) { mapType = type; }

  /**
   * Always reports success, while the SDK returns false when it finds problems parsing the style.
   */
  public boolean setMapStyle(MapStyleOptions style) { mapStyle = style; return true; }

  public boolean isMyLocationEnabled() { return myLocationEnabled; }

  /**
   * Only stores the flag, while the SDK throws SecurityException when it is enabled without a
   * location permission granted.
   */
  public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

  public CameraPosition getCameraPosition() { return cameraPosition; }

  public void moveCamera(CameraUpdate update) {
    if (onCameraMoveStartedListener != null)
      onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    cameraPosition = update.apply(cameraPosition);
  }

  /**
   * Jumps at once through moveCamera, while the SDK animates the camera over time.
   */
  public void animateCamera(CameraUpdate update) { moveCamera(update); }

  public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { onInfoWindowClickListener = listener; }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }

  public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }

  public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { onCameraMoveStartedListener = listener; }

  public interface InfoWindowAdapter {
    View getInfoWindow(Marker marker);

    View getInfoContents(Marker marker);
  }

  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnMapClickListener {
    void onMapClick(LatLng point);
  }

  public interface OnCameraMoveStartedListener {
    int REASON_GESTURE = 1;
    int REASON_API_ANIMATION = 2;
    int REASON_DEVELOPER_ANIMATION = 3;

    void onCameraMoveStarted(int reason);
  }
}
