// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging): with no push service
// there is no registration token, so the token task fails as it does without Google Play services.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;

public final class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  private FirebaseMessaging() {}

  public static FirebaseMessaging getInstance() { return instance; }

  public Task<String> getToken() { return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")); }
}
