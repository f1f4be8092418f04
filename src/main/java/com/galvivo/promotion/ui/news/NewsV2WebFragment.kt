/*
 * Shows a menu's contents link in a web view inside a fragment, loaded by POSTing a JSON body
 * tagged as a contents view. onCreateView inflates the layout, gives the web view the same error,
 * scheme, file-chooser and retry wiring as NewsV2View, then either restores saved web history or
 * posts the URL when no history comes back. Back walks web history and finishes the host activity
 * once it is exhausted. Only the web view's history is saved; menu and body come from the
 * secondary constructor and are not written to the bundle.
 */
package com.galvivo.promotion.ui.news

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.promotion.PromotionNetwork
import com.galvivo.promotion.R
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient
import org.json.JSONObject

/**
 * The no-argument constructor lets the framework recreate the fragment, but then menu and
 * basePostData stay null, so postUrl and retry send nothing.
 */
internal class NewsV2WebFragment() : NewsV2Fragment() {

    private var menu: PromotionNetwork.Menu? = null
    lateinit var webView: HiveWebView
    private var basePostData: JSONObject? = null

    constructor(menu: PromotionNetwork.Menu, postData: JSONObject?) : this() {
        this.menu = menu
        this.basePostData = postData
    }

    /**
     * Adds "promotion": {"view_type": "contents"} to basePostData itself, so the retry bridge
     * later sends this key too. If put throws, the error is logged and the body is posted without
     * the key. Nothing is posted when menu, its link or the body is null.
     */
    private fun postUrl() {
        basePostData?.let {
            try {
                it.put("promotion", JSONObject().apply {
                    put("view_type", "contents")
                })
            } catch (e: Exception) {
                Logger.w("[NewsV2WebFragment] postUrl() \ne: ${e.message}")
            }

        }
        menu?.let { menu ->
            menu.contents?.link?.let { url ->
                basePostData?.let {
                    webView.postUrl(
                        url,
                        it.toString().toByteArray()
                    )
                }
            }
        }
    }


    override fun onBackPressed() {
        // The isInitialized check lets back work before the view exists; with no history left the
        // whole activity finishes instead of notifying a listener.
        if (this::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            activity?.finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = (inflater.inflate(R.layout.news_web_fragment, container, false) as ViewGroup).apply {
            webView = findViewById(R.id.webView)

            webView.setWebViewClient(object : HiveWebViewClient() {
                override fun receivedErrorEvent(
                    view: WebView,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    showErrorPage(webView)
                }

                override fun schemeEvent(
                    view: WebView,
                    scheme: Scheme
                ): Boolean {
                    return NewsV2Activity.schemeEventFunc.invoke(scheme)
                }
            })
            webView.setWebChromeClient(object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    Logger.d("[NewsV2View] onShowFileChooser()")
                    NewsV2Activity.promotionWebChromeClient?.let {
                        return it.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                    } ?: run {
                        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                    }
                }
            })
            webView.settings.run {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                textZoom = 100
            }

            // Resources url error page retry event bridge
            webView.addJavascriptInterface(object : Any() {
                @JavascriptInterface
                fun retry() {
                    // Retry posts whatever basePostData holds now, which includes the promotion
                    // key only if postUrl has already run, and hops to the main looper because
                    // bridge calls arrive off the main thread.
                    menu?.let { menu ->
                        menu.contents?.link?.let { url ->
                            basePostData?.let {
                                Handler(Looper.getMainLooper()).post {
                                    webView.postUrl(url, it.toString().toByteArray())
                                }
                            }
                        }
                    }
                }
            }, "Android")

            // Restore web view state
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState)
                // An empty restored history, for example when state was saved before any page
                // loaded, means nothing would show, so the URL is posted fresh.
                if (webView.copyBackForwardList().size == 0) {
                    postUrl()
                }
            } else {
                postUrl()
            }
        }

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (this::webView.isInitialized) {
            webView.saveState(outState)
        }
        // The web view writes its history into outState before the superclass saves the fragment's
        // state into the same bundle.
        super.onSaveInstanceState(outState)
    }

    /**
     * Loads the bundled error page in the game language; unlike NewsV2View.showErrorPage, web
     * history is left in place.
     */
    fun showErrorPage(webView: WebView) {
        webView.stopLoading()
        webView.loadUrl("file:///android_res/raw/hive_error_embed_v2.html?lang=${Configuration.getGameLanguage()}")
    }
}
