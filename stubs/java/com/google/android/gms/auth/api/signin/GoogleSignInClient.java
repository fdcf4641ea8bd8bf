// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In): the sign-in intent is a
// plain intent that no activity here answers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
  GoogleSignInClient() {}

  public Intent getSignInIntent() { return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"); }

  public Task<Void> signOut() { return Tasks.forResult(null); }
}
