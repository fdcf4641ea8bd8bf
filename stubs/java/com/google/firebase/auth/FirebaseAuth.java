// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication), a sign-in service: every sign-in
// attempt completes without an account (a failed task), so the app's own error paths run.
package com.google.firebase.auth;

import android.app.Activity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {
  private static final FirebaseAuth instance = new FirebaseAuth();

  private FirebaseAuth() {}

  public static FirebaseAuth getInstance() { return instance; }

  public Task<AuthResult> getPendingAuthResult() { return null; }

  public Task<AuthResult> signInWithCredential(AuthCredential credential) { return noAccount(); }

  public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) { return noAccount(); }

  private static Task<AuthResult> noAccount() {
    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account: Firebase sign-in is not available here")));
  }
}
