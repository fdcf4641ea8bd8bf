// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote Config).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
  private FirebaseRemoteConfigSettings() {}

  public static class Builder {
    /**
     * Ignores the interval, while Firebase's builder stores it in the settings it builds.
     */
    public Builder setMinimumFetchIntervalInSeconds(long seconds) { return this; }

    public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(); }
  }
}
