// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics): sends nothing; keeps the
// log lines in order for a run to read.
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseCrashlytics {
  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

  public final List<String> logs = new CopyOnWriteArrayList<>();

  private FirebaseCrashlytics() {}

  public static FirebaseCrashlytics getInstance() { return instance; }

  public void log(String message) { logs.add(message); }
}
