// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services location): the last
// location is the newest last-known fix of Android's LocationManager providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
  private final Context context;

  FusedLocationProviderClient(Context context) { this.context = context; }

  public Task<Location> getLastLocation() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location best = null;
    try {
      for (String provider : manager.getAllProviders()) {
        Location fix = manager.getLastKnownLocation(provider);
        if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
      }
    } catch (SecurityException e) {
      return Tasks.forException(e);
    }
    return Tasks.forResult(best);
  }
}
