// Stand-in for com.facebook.CallbackManager (Facebook SDK), a sign-in service: it hands the result of the sign-in
// screen to the callback registered for that request code; no account is ever signed in, so every attempt ends
// cancelled (result cancelled) or failed (any other result).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {
  private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

  private CallbackManager() {}

  public void registerCallback(int requestCode, FacebookCallback<?> callback) { callbacks.put(requestCode, callback); }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    FacebookCallback<?> callback = callbacks.get(requestCode);
    if (callback == null) return false;
    if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
    else callback.onError(new FacebookException("Facebook Login is not available here"));
    return true;
  }

  public static final class Factory {
    private Factory() {}

    public static CallbackManager create() { return new CallbackManager(); }
  }
}
