// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Google Play services ads identifier), an ad
// service: there is no advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {
  private AdvertisingIdClient() {}

  public static Info getAdvertisingIdInfo(Context context) { return new Info(); }

  public static final class Info {
    private Info() {}

    public String getId() { return null; }
  }
}
