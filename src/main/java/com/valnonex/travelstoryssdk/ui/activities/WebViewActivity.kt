/*
 * Shows a web page inside the SDK, or hands document links to another app. onCreate reads the
 * "url" parameter. If shouldOpenExternally matches it, openDocumentExternally fires a view intent
 * and the activity finishes before any web view setup. Otherwise setUpWebView attaches a
 * TSWebViewClient whose callback maps the integer action codes in the companion object to
 * navigation, logout or a route preview, then configures the web view and loads the page.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.databinding.ActivityWebviewBinding
import com.valnonex.travelstoryssdk.ui.adapters.TSWebChromeClient
import com.valnonex.travelstoryssdk.ui.adapters.TSWebViewClient

class WebViewActivity : BaseActivity() {
  
  private lateinit var binding: ActivityWebviewBinding
  private var currentUrl: String? = null
  private lateinit var webViewClient: TSWebViewClient
  
  /**
   * Action codes passed to the TSWebViewClient callback. The when in setUpWebView dispatches on
   * them and ignores any other value.
   */
  companion object {
    const val BACK = 0
    const val SYNC = 1
    const val LOG_OUT = 2
    const val ROUTE = 3
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.AppTheme)
    super.onCreate(savedInstanceState)
    
    binding = ActivityWebviewBinding.inflate(layoutInflater)
    setContentView(binding.root)
    
    setSupportActionBar(binding.toolbar6)
    supportActionBar?.setDisplayShowTitleEnabled(false)
    
    currentUrl = getStringParam("url")
    
    // This check must come before setUpWebView. The early return also skips sendScreen, so no
    // screen event is recorded for external documents.
    if (shouldOpenExternally(currentUrl)) {
      openDocumentExternally(currentUrl)
      finish()
      return
    }
    
    setUpWebView(currentUrl)
    
    sendScreen("WebViewActivity")
  }
  
  private fun shouldOpenExternally(url: String?): Boolean {
    if (url == null) return false
    
    val lowerUrl = url.lowercase()
    // The whole lowercased URL is tested, so "FILE.PDF" matches but "file.pdf?x=1" does not,
    // because endsWith also sees the query. The MIME substrings match anywhere in the URL,
    // including inside a query parameter.
    return lowerUrl.endsWith(".pdf") ||
        lowerUrl.endsWith(".doc") ||
        lowerUrl.endsWith(".docx") ||
        lowerUrl.endsWith(".xls") ||
        lowerUrl.endsWith(".xlsx") ||
        lowerUrl.endsWith(".ppt") ||
        lowerUrl.endsWith(".pptx") ||
        lowerUrl.endsWith(".txt") ||
        lowerUrl.contains("application/pdf") ||
        lowerUrl.contains("application/msword") ||
        lowerUrl.contains("application/vnd.openxmlformats")
  }
  
  private fun openDocumentExternally(url: String?) {
    if (url == null) {
      showError("Error", "Invalid URL", "OK")
      return
    }
    
    try {
      val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(url)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      
      // Check if there's an app that can handle this intent
      if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
      } else {
        // Fallback: try a plain view intent
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // If resolveActivity found no handler, this call throws ActivityNotFoundException, and the
        // catch turns that into an error dialog.
        startActivity(browserIntent)
      }
    } catch (e: Exception) {
      println("Error opening document in external viewer: ${e.message}")
      showError("Document Viewing Error", "Unable to open document. Please try opening the link in your browser.", "OK")
    }
  }
  
  private fun setUpWebView(url: String?) {
    // Enable hardware acceleration
    binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    
    // Set up WebViewClient to handle page actions
    webViewClient = TSWebViewClient { action, data ->
      when (action) {
        BACK -> {
          back(DOWN)
        }
        SYNC -> {
          // The current screen is closed first, then SyncActivity is opened.
          back(DOWN)
          openActivity(SyncActivity::class.java, true)
        }
        LOG_OUT -> {
          dataManager.logout(this)
          // Logout runs before the dialog appears. The screen closes only when the user taps Ok.
          showError("Account Deleted", "Please check your email for confirmation.", "", "Ok", {
            back(DOWN)
          })
        }
        ROUTE -> {
          back(DOWN)
          val routeKey = data.substring(data.lastIndexOf("/") + 1, data.length)
          openActivity(
            PreviewActivity::class.java,
            true,
            UP,
            mapOf(
              "routeKey" to routeKey,
              "distance" to "--"
            )
          )
        }
      }
    }
    
    binding.webView.webViewClient = webViewClient
    binding.webView.webChromeClient = TSWebChromeClient()
    
    // Clear cache and history
    binding.webView.clearCache(true)
    binding.webView.clearHistory()
    
    // Configure WebView settings
    binding.webView.settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
      allowFileAccess = false
      allowContentAccess = false
      loadsImagesAutomatically = true
      mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
      useWideViewPort = true
      loadWithOverviewMode = true
      setSupportZoom(true)
      builtInZoomControls = true
      displayZoomControls = false
      cacheMode = WebSettings.LOAD_DEFAULT
      databaseEnabled = true
      setGeolocationEnabled(false)
      
      // Append SDK marker to the user agent
      userAgentString = userAgentString + " TravelStorysSDK"
    }
    
    // Load URL if available
    url?.let { binding.webView.loadUrl(it) }
  }
  
  /**
   * Only buttonBack is handled. Any other view id does nothing.
   */
  fun iconClick(view: View) {
    when (view.id) {
      R.id.buttonBack -> {
        back(DOWN)
      }
    }
  }
  
  /**
   * Reads the lateinit binding, so calling this before onCreate has inflated the layout throws.
   */
  fun getWebView(): WebView = binding.webView
}
