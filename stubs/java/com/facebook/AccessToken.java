// Stand-in for com.facebook.AccessToken (Facebook SDK): never issued here, since no sign-in succeeds.
package com.facebook;

public final class AccessToken {
  private AccessToken() {}
}
