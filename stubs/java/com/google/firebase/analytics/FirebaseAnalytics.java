// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): sends nothing; keeps the logged
// events (name, params) in order for a run to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();

  public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();

  private FirebaseAnalytics() {}

  public static FirebaseAnalytics getInstance(Context context) { return instance; }

  public void logEvent(String name, Bundle params) { events.add(Pair.create(name, params)); }

  public static class Event {
    public static final String SCREEN_VIEW = "screen_view";
  }

  public static class Param {
    public static final String SCREEN_NAME = "screen_name";
    public static final String SCREEN_CLASS = "screen_class";
  }
}
