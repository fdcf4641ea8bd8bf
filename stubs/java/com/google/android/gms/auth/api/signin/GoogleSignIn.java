// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In), a sign-in service: no account is
// ever returned; the result task fails with ApiException(SIGN_IN_REQUIRED), so the app's own error paths run.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
  private GoogleSignIn() {}

  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) { return new GoogleSignInClient(); }

  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account: Google Sign-In is not available here")));
  }
}
