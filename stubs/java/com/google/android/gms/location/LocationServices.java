// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location): clients that work
// without Google Play services; one GeofencingClient per application.
package com.google.android.gms.location;

import android.content.Context;
import java.util.Map;
import java.util.WeakHashMap;

public final class LocationServices {
  private static final Map<Context, GeofencingClient> geofencingClients = new WeakHashMap<>();

  private LocationServices() {}

  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return new FusedLocationProviderClient(context.getApplicationContext());
  }

  public static synchronized GeofencingClient getGeofencingClient(Context context) {
    Context app = context.getApplicationContext();
    GeofencingClient client = geofencingClients.get(app);
    if (client == null) geofencingClients.put(app, client = new GeofencingClient());
    return client;
  }
}
