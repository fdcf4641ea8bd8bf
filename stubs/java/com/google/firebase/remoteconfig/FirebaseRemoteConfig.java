// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config): no server, and the app
// sets no defaults, so every key reads as the library's static default (false, ""); fetchAndActivate succeeds with
// nothing activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseRemoteConfig {
  private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

  private FirebaseRemoteConfig() {}

  public static FirebaseRemoteConfig getInstance() { return instance; }

  public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) { return Tasks.forResult(null); }

  public Task<Boolean> fetchAndActivate() { return Tasks.forResult(false); }

  public void addOnConfigUpdateListener(ConfigUpdateListener listener) {}

  public boolean getBoolean(String key) { return false; }

  public String getString(String key) { return ""; }
}
