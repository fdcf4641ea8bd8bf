// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Authentication).
package com.google.firebase.auth;

public final class GoogleAuthProvider {
  private GoogleAuthProvider() {}

  /**
   * Ignores both tokens, while Firebase's getCredential returns a credential that carries them.
   */
  public static AuthCredential getCredential(String idToken, String accessToken) { return new AuthCredential(); }
}
