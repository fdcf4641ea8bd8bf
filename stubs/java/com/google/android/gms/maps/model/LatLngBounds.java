// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps SDK), without antimeridian spans.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
  public final LatLng southwest;
  public final LatLng northeast;

  /**
   * Accepts any corners, while the SDK throws IllegalArgumentException when the southwest latitude
   * lies north of the northeast one.
   */
  public LatLngBounds(LatLng southwest, LatLng northeast) {
    this.southwest = southwest;
    this.northeast = northeast;
  }

  public LatLng getCenter() {
    return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
  }

  public boolean contains(LatLng p) {
    return southwest.latitude <= p.latitude && p.latitude <= northeast.latitude
        && southwest.longitude <= p.longitude && p.longitude <= northeast.longitude;
  }

  public static Builder builder() { return new Builder(); }

  public static final class Builder {
    private double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
    private double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

    public Builder include(LatLng p) {
      south = Math.min(south, p.latitude);
      north = Math.max(north, p.latitude);
      west = Math.min(west, p.longitude);
      east = Math.max(east, p.longitude);
      return this;
    }

    public LatLngBounds build() {
      if (south > north) throw new IllegalStateException("no included points");
      return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
  }
}
