// Stand-in for com.facebook.GraphRequest (Facebook SDK): a Graph API request can't be made without an access
// token, and none is issued here, so a request answers with no profile.
package com.facebook;

import android.os.Bundle;
import org.json.JSONObject;

public final class GraphRequest {
  private final GraphJSONObjectCallback callback;

  private GraphRequest(GraphJSONObjectCallback callback) { this.callback = callback; }

  public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) { return new GraphRequest(callback); }

  // The fields asked for don't matter: no profile is ever returned here.
  public void setParameters(Bundle parameters) {}

  public void executeAsync() { callback.onCompleted(null, null); }

  public interface GraphJSONObjectCallback {
    void onCompleted(JSONObject object, GraphResponse response);
  }
}
