// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In).
package com.google.android.gms.auth.api.signin;

/**
 * Abstract here, unlike the library's concrete class.
 */
public abstract class GoogleSignInAccount {
  public abstract String getIdToken();

  public abstract String getGivenName();

  public abstract String getFamilyName();

  public abstract String getEmail();
}
