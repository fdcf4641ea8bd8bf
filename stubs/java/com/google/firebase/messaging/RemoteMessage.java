// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): read from a Bundle; "from" is
// the sender, "gcm.notification.body" makes a notification, other string extras (not google.*/gcm.*) are the data.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) { this.bundle = bundle; }

  public String getFrom() { return bundle.getString("from"); }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm."))
        data.put(key, (String) value);
    }
    return data;
  }

  public Notification getNotification() {
    String body = bundle.getString("gcm.notification.body");
    return body == null ? null : new Notification(body);
  }

  public static class Notification {
    private final String body;

    private Notification(String body) { this.body = body; }

    public String getBody() { return body; }
  }
}
