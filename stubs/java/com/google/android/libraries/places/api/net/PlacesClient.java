// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Places SDK): the app only holds one.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {}
