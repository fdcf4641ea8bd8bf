// Stand-in for com.google.android.libraries.places.api.Places (Places SDK): Google's place service can't be had here.
package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
  private Places() {}

  public static void initialize(Context context, String apiKey) {}

  public static PlacesClient createClient(Context context) { return new PlacesClient() {}; }
}
