// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK): kept in its GoogleMap's polylines list
// until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;
import java.util.ArrayList;
import java.util.List;

public final class Polyline {
  private final GoogleMap map;
  private List<LatLng> points;
  private int color;
  private final float width;
  private boolean visible = true;

  public Polyline(GoogleMap map, PolylineOptions options) {
    this.map = map;
    points = new ArrayList<>(options.getPoints());
    color = options.getColor();
    width = options.getWidth();
  }

  /**
   * Returns the stored list itself, so editing it changes this line, while the SDK returns a
   * snapshot copy.
   */
  public List<LatLng> getPoints() { return points; }

  public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

  public int getColor() { return color; }

  public void setColor(int color) { this.color = color; }

  public float getWidth() { return width; }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) { this.visible = visible; }

  public void remove() { map.polylines.remove(this); }
}
