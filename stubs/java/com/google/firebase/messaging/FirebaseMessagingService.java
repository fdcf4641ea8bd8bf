// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging): Google's push
// service can't be had here; a started intent's extras are delivered as a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && intent.getExtras() != null) onMessageReceived(new RemoteMessage(intent.getExtras()));
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) { return null; }

  public void onMessageReceived(RemoteMessage message) {}
}
