/*
 * Opens a URL's connection and casts it to HttpsURLConnection, so a plain http URL throws
 * ClassCastException.
 */
package com.valnonex.travelstoryssdk.ui.activities

import java.net.URL

import javax.net.ssl.HttpsURLConnection

internal fun LoginActivity.openHttpsConnection(url: URL): HttpsURLConnection = url.openConnection() as HttpsURLConnection
