// Stand-in for com.google.firebase.auth.AdditionalUserInfo (Firebase Authentication).
package com.google.firebase.auth;

import java.util.Map;

public interface AdditionalUserInfo {
  Map<String, Object> getProfile();
}
