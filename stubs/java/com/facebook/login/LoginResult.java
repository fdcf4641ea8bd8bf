// Stand-in for com.facebook.login.LoginResult (Facebook SDK): never produced here, since no sign-in succeeds.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
  private final AccessToken accessToken;

  private LoginResult(AccessToken accessToken) { this.accessToken = accessToken; }

  public AccessToken getAccessToken() { return accessToken; }
}
