package com.valnonex.travelstoryssdk.ui.activities

import java.io.OutputStreamWriter

import javax.net.ssl.HttpsURLConnection

/** Writes [postParams] to the connection's output stream. */
internal fun writePostParams(conn: HttpsURLConnection, postParams: String) {
    val osw = OutputStreamWriter(conn.outputStream)
    osw.write(postParams)
    // Without the flush, buffered characters may not reach the connection stream before the
    // request is sent.
    osw.flush()
}
