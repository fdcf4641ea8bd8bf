// Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services location): read from the
// intent's extras under the keys below (transition int, triggering request ids as a String ArrayList, error code int).
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
  public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
  public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_ids";
  public static final String EXTRA_ERROR_CODE = "gms_error_code";

  private final int errorCode;
  private final int transition;
  private final List<Geofence> triggeringGeofences;

  private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
    this.errorCode = errorCode;
    this.transition = transition;
    this.triggeringGeofences = triggeringGeofences;
  }

  /** Null when the intent carries neither a transition nor an error. */
  public static GeofencingEvent fromIntent(Intent intent) {
    if (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE)) return null;
    ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
    List<Geofence> geofences = null;
    if (ids != null) {
      geofences = new ArrayList<>();
      for (String id : ids) geofences.add(new Geofence.Builder().setRequestId(id).build());
    }
    return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
  }

  public boolean hasError() { return errorCode != -1; }

  public int getErrorCode() { return errorCode; }

  public int getGeofenceTransition() { return transition; }

  public List<Geofence> getTriggeringGeofences() { return triggeringGeofences; }
}
