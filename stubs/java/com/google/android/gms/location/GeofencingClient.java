// Stand-in for com.google.android.gms.location.GeofencingClient (Google Play services location): keeps the registered
// geofences and the PendingIntent each fires, for a run to read; it never watches the position itself.
package com.google.android.gms.location;

import android.app.PendingIntent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
  /** Registered geofences by request id, and the PendingIntent registered with each. */
  public final Map<String, Geofence> geofences = new LinkedHashMap<>();
  public final Map<String, PendingIntent> pendingIntents = new LinkedHashMap<>();

  GeofencingClient() {}

  public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
    for (Geofence g : request.getGeofences()) {
      geofences.put(g.getRequestId(), g);
      pendingIntents.put(g.getRequestId(), pendingIntent);
    }
    return Tasks.forResult(null);
  }

  public synchronized Task<Void> removeGeofences(List<String> requestIds) {
    geofences.keySet().removeAll(requestIds);
    pendingIntents.keySet().removeAll(requestIds);
    return Tasks.forResult(null);
  }

  public synchronized Task<Void> removeGeofences(PendingIntent pendingIntent) {
    pendingIntents.entrySet().removeIf(e -> {
      if (!e.getValue().equals(pendingIntent)) return false;
      geofences.remove(e.getKey());
      return true;
    });
    return Tasks.forResult(null);
  }
}
