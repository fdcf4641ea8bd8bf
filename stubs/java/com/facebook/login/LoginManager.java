// Stand-in for com.facebook.login.LoginManager (Facebook SDK), a sign-in service: logging in opens the sign-in
// screen for a result, an intent that no activity here answers; its result goes through CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {
  static final int LOGIN_REQUEST_CODE = 0xFB;
  private static final LoginManager instance = new LoginManager();

  private LoginManager() {}

  public static LoginManager getInstance() { return instance; }

  public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    callbackManager.registerCallback(LOGIN_REQUEST_CODE, callback);
  }

  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    activity.startActivityForResult(new Intent("com.facebook.login.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
  }
}
