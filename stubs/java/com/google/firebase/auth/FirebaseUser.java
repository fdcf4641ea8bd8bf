// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication).
package com.google.firebase.auth;

public abstract class FirebaseUser {
  public abstract String getUid();

  public abstract String getDisplayName();

  public abstract String getEmail();
}
