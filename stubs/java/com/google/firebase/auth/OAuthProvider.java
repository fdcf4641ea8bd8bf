// Stand-in for com.google.firebase.auth.OAuthProvider (Firebase Authentication).
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

public final class OAuthProvider {
  private OAuthProvider() {}

  public static Builder newBuilder(String providerId) { return new Builder(); }

  public static final class Builder {
    private List<String> scopes = new ArrayList<>();

    private Builder() {}

    public List<String> getScopes() { return scopes; }

    public void setScopes(List<String> scopes) { this.scopes = scopes; }

    /**
     * Drops the provider id and scopes, which Firebase's built provider keeps.
     */
    public OAuthProvider build() { return new OAuthProvider(); }
  }
}
