// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Authentication).
package com.google.firebase.auth;

public final class AuthCredential {
  AuthCredential() {}
}
