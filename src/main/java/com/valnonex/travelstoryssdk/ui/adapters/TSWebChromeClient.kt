/*
 * Prints received icons and console messages to standard output, then defers each to the default
 * WebChromeClient handling.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.graphics.Bitmap
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

class TSWebChromeClient : WebChromeClient() {
    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        println("OnReceivedIcon")
        super.onReceivedIcon(view, icon)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        println("Console Message ${consoleMessage?.message()}")
        // Returning the superclass result keeps the default decision on whether the message was
        // handled.
        return super.onConsoleMessage(consoleMessage)
    }
}
