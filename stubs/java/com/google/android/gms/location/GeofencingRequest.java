// Stand-in for com.google.android.gms.location.GeofencingRequest (Google Play services location).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
  public static final int INITIAL_TRIGGER_ENTER = 1;

  private final List<Geofence> geofences;

  private GeofencingRequest(List<Geofence> geofences) { this.geofences = geofences; }

  public List<Geofence> getGeofences() { return geofences; }

  public static final class Builder {
    private final List<Geofence> geofences = new ArrayList<>();

    public Builder setInitialTrigger(int initialTrigger) { return this; }

    public Builder addGeofences(List<Geofence> geofences) { this.geofences.addAll(geofences); return this; }

    /**
     * An empty request builds here, while Play services throws IllegalArgumentException for one.
     */
    public GeofencingRequest build() { return new GeofencingRequest(new ArrayList<>(geofences)); }
  }
}
