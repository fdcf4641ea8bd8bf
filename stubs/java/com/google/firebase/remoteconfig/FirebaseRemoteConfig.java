// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config): no server, and the app
// sets no defaults, so every key reads as the library's static default (false, "") unless a test sets defaults;
// fetchAndActivate succeeds with nothing activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
  private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

  private final Map<String, Object> defaults = new HashMap<>();

  private FirebaseRemoteConfig() {}

  public Task<Void> setDefaultsAsync(Map<String, Object> values) { defaults.clear(); defaults.putAll(values); return Tasks.forResult(null); }

  public static FirebaseRemoteConfig getInstance() { return instance; }

  public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) { return Tasks.forResult(null); }

  public Task<Boolean> fetchAndActivate() { return Tasks.forResult(false); }

  public ConfigUpdateListenerRegistration addOnConfigUpdateListener(ConfigUpdateListener listener) { return () -> {}; }

  public boolean getBoolean(String key) { return Boolean.parseBoolean(getString(key)); }

  public String getString(String key) { return String.valueOf(defaults.getOrDefault(key, "")); }
}
