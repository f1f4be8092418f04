/*
 * Base for views that wrap a WebView. Subclasses inflate their layout and assign webView in
 * onCreateView. initialize then installs the clients, turns on JavaScript, exposes a retry bridge
 * and loads the URL. Two helpers work out how far history can step back or forward while skipping
 * entries of the bundled error page, and they return 0 when no such step is possible.
 */
package com.galvivo.ui.common.view

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout
import com.galvivo.core.Logger
import android.webkit.WebView
import com.galvivo.ui.webview.HiveWebViewClient

abstract class HiveView @JvmOverloads constructor(val activity: Activity) : FrameLayout(activity) {
    private val TAG = HiveView::class.java.simpleName

    protected lateinit var mRoot: HiveView
    protected lateinit var webView: WebView

    /**
     * Returns a negative step to the nearest earlier entry that is not the error page. For
     * example, with history [A, err, err, current] at index 3, indexes 2 and 1 are error pages, so
     * count goes from -1 to -3. Index 0 is A, so the result -3 lands on A. If every earlier entry
     * is an error page, the step overshoots and 0 is returned.
     */
    protected fun getBackUrlIndex(): Int {
        val history: WebBackForwardList = webView.copyBackForwardList()
        var index = (history.currentIndex - 1)
        var count = -1 // first count

        while (-1 < index) {
            if (history.getItemAtIndex(index).url.contains("hive_error_embed.html")) {
                count--
                index--
                continue
            }
            break
        }

        return when (webView.canGoBackOrForward(count)) {
            true -> count
            false -> 0
        }
    }

    /**
     * Mirror of getBackUrlIndex: returns a positive step past consecutive error-page entries ahead
     * of the current one, or 0 when the WebView cannot move that far.
     */
    protected fun getForwardUrlIndex(): Int {
        val history: WebBackForwardList? = webView.copyBackForwardList()

        if (history == null) {
            return 0
        }

        var count = 1 // first count
        var index: Int = (history.currentIndex + 1)

        while (index < history.size) {
            if (history.getItemAtIndex(index).url.contains("hive_error_embed.html")) {
                count++
                index++
                continue
            }
            break
        }

        return when (webView.canGoBackOrForward(count)) {
            true -> count
            false -> 0
        }
    }

    fun initialize(
        activity: Activity,
        url: String? = null,
        postData: String? = null,
        webViewClient: HiveWebViewClient? = null,
        webChromeClient: WebChromeClient? = null
    ) {
        onCreateView(activity)
        // A subclass that never assigns webView gets no client setup and no load.
        if (!::webView.isInitialized) {
            Logger.d(TAG, "Not onCreateWebView. ")
            return
        }
        Logger.d(TAG, "onCreateWebView")
        onCreateWebView(webViewClient, webChromeClient)
        onLoadWebView(url, postData)
    }

    abstract fun onCreateView(activity: Activity)

    @SuppressLint("SetJavaScriptEnabled")
    open fun onCreateWebView(webViewClient: HiveWebViewClient?, webChromeClient: WebChromeClient?) {
        webView.let { web ->
            // WebViewClient
            if (webViewClient != null) {
                // A null client leaves the WebView's current client in place.
                web.webViewClient = webViewClient
            }

            // WebChromeClient
            if (webChromeClient != null) {
                web.webChromeClient = webChromeClient
            }

            // Setting Webview
            web.settings.javaScriptEnabled = true
            web.settings.defaultTextEncodingName = "UTF-8"
            // Cached copies are used whenever present, even expired ones, and the network is used
            // only when there is no cached copy.
            web.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

            // Add JavascriptInterface
            web.addJavascriptInterface(object : Any() {
                @JavascriptInterface
                fun retry() {
                    Log.d("JS", "retry no params")
                    // Bridge methods are called on a WebView background thread, so the reload is
                    // posted to the UI thread.
                    activity.runOnUiThread {
                        web.reload()
                    }
                }

                @JavascriptInterface
                fun retry(json: String) {
                    Log.d("JS", "retry with params: $json")
                    activity.runOnUiThread {
                        web.reload()
                    }
                }
            }, "Android")
        }
    }

    open fun onLoadWebView(
        url: String?,
        postData: String?
    ) {
        // A null or empty URL loads nothing, and a non-empty body switches to a POST of its UTF-8
        // bytes.
        if (!url.isNullOrEmpty()) {
            if (!postData.isNullOrEmpty()) {
                webView.postUrl(url, postData.toByteArray())
            } else {
                webView.loadUrl(url)
            }
        }
    }
}
