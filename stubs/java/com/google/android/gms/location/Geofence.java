// Stand-in for com.google.android.gms.location.Geofence (Google Play services location): a circular region.
package com.google.android.gms.location;

public final class Geofence {
  public static final int GEOFENCE_TRANSITION_ENTER = 1;
  public static final int GEOFENCE_TRANSITION_EXIT = 2;
  public static final int GEOFENCE_TRANSITION_DWELL = 4;
  public static final long NEVER_EXPIRE = -1L;

  private final String requestId;
  private final double latitude;
  private final double longitude;
  private final float radius;
  private final int transitionTypes;

  private Geofence(Builder b) {
    requestId = b.requestId;
    latitude = b.latitude;
    longitude = b.longitude;
    radius = b.radius;
    transitionTypes = b.transitionTypes;
  }

  public String getRequestId() { return requestId; }

  public double getLatitude() { return latitude; }

  public double getLongitude() { return longitude; }

  public float getRadius() { return radius; }

  public int getTransitionTypes() { return transitionTypes; }

  public static final class Builder {
    private String requestId;
    private double latitude;
    private double longitude;
    private float radius;
    private int transitionTypes;

    public Builder setRequestId(String requestId) { this.requestId = requestId; return this; }

    public Builder setCircularRegion(double latitude, double longitude, float radius) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
      return this;
    }

    /**
     * The duration is dropped, so no geofence here ever expires, whereas Play services removes one
     * once its duration has passed.
     */
    public Builder setExpirationDuration(long durationMillis) { return this; }

    public Builder setTransitionTypes(int transitionTypes) { this.transitionTypes = transitionTypes; return this; }

    public Builder setNotificationResponsiveness(int notificationResponsivenessMs) { return this; }

    public Builder setLoiteringDelay(int loiteringDelayMs) { return this; }

    /**
     * Builds without any checks; Play services' build throws IllegalArgumentException when the
     * request id, region, transition types or expiration were never set.
     */
    public Geofence build() { return new Geofence(this); }
  }
}
