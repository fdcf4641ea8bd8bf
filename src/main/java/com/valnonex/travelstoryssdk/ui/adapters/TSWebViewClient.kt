/*
 * Intercepts navigation to in-app links and turns it into integer result codes passed to the
 * callback. It also prints loaded resources, errors and the finished page's HTML. URLs using the
 * scheme from the deep_link_scheme resource are mapped by host to codes 0 to 3, and tsg-scheme
 * URLs only report return-none. Both schemes are consumed so the web view does not load them, and
 * any other URL gets the default handling.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valnonex.travelstoryssdk.R

class TSWebViewClient(
    val callback: (Int, String) -> Unit
) : WebViewClient() {

    // Deep link hosts are mapped to result codes passed to the callback
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        println("URL: ${request?.url}")
        if (request?.url?.scheme == view?.context?.getString(R.string.deep_link_scheme)) {
            // For example, host account-deleted calls callback(2, ""), and route calls callback(3,
            // fullUrl). A host not listed here calls nothing.
            when (request?.url?.host) {
                "geotag" -> { callback(
                    0,
                    ""
                ) }
                "route" -> { callback(
                    3,
                    request?.url.toString()
                ) }
                "return-code-success" -> { callback(
                    1,
                    ""
                ) }
                "return-none" -> { callback(
                    0,
                    ""
                ) }
                "account-deleted" -> { callback(
                    2,
                    ""
                ) }
            }
            // Returning true stops the web view from loading the link even when no host matched.
            return true
        } else if (request?.url?.scheme == "tsg") {
            // Reaching this branch means the scheme matched a non-null literal, so request is
            // known to be non-null here.
            if (request.url?.host == "return-none") {
                callback(
                    0,
                    ""
                )
            }

            return true
        } else {
            // Non-matching schemes keep the superclass decision on whether to load.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        println("Resource Loaded URL: $url")
        super.onLoadResource(view, url)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        println("HTTP Error: $errorResponse")
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        println("Error: $error")
        super.onReceivedError(view, request, error)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // After each page finishes, the html element's markup is read back through JavaScript and
        // printed. The result arrives in the callback as a JSON-encoded string.
        view?.evaluateJavascript(
            "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();"
        ) { s -> println("HTML: $s") }
    }
}
