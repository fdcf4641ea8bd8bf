// Stand-in for com.facebook.GraphResponse (Facebook SDK): never produced here.
package com.facebook;

public final class GraphResponse {
  private GraphResponse() {}
}
