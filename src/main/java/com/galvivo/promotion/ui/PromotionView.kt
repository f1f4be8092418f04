package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.PromotionNetwork
import org.json.JSONObject

/**
 * Base of the promotion screens: inflates its layout (onCreateView), then loads the page into the
 * web view that the subclass finds (onCreateWebView), posting the promotion data when there is
 * some. Links of other schemes than http(s) go to the promotion's scheme handling; the close
 * button reports through buttonClickedListener.
 */
abstract class PromotionView : FrameLayout {
    lateinit var mActivity: Activity
    lateinit var mRoot: PromotionView
    lateinit var mWebView: HiveWebView
    lateinit var mWebViewInfo: WebViewInfo
    var mUrl: String? = null
    var showAlways: String = "off"
    var useCutout: Boolean = true
    var buttonClickedListener: ButtonClickedListener? = null
    var mWebViewHistoryListener: PromotionWebViewHistoryListener? = null
    var promotion_view_spinner: ProgressBar? = null
    var promotion_view_full_loadingbar: ProgressBar? = null
    var promotion_customview_loading_progress: ProgressBar? = null

    /** Steps to the previous and next history entries (0: none), for goBackOrForward. */
    var backUrlIndex = 0
    var forwardUrlIndex = 0

    private var schemeEventFunc: ((Scheme) -> Boolean)? = null
    private var mPostdata: String? = null
    private var promotionWebChromeClient: WebChromeClient? = null

    val webView: HiveWebView
        get() = mWebView

    constructor(activity: Activity, url: String) : super(activity) {
        mActivity = activity
        mUrl = url
        onCreateView(url)
    }

    constructor(activity: Activity, url: String, useCutout: Boolean) : super(activity) {
        mActivity = activity
        mUrl = url
        this.useCutout = useCutout
        onCreateView(url)
    }

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity) {
        mActivity = activity
        mWebViewInfo = webViewInfo
        mUrl = webViewInfo.url
        this.showAlways = showAlways
        onCreateView(webViewInfo.url)
    }

    abstract fun onCreateView(url: String)

    abstract fun onCreateWebView(): HiveWebView

    open fun showWebView(url: String) {
        mWebView = onCreateWebView()
        mWebView.settings.javaScriptEnabled = true
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http://") || url.startsWith("https://")) return false
                schemeEventFunc?.invoke(Scheme(url))
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                promotion_view_spinner?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                promotion_view_spinner?.visibility = View.GONE
                promotion_view_full_loadingbar?.visibility = View.GONE
                promotion_customview_loading_progress?.visibility = View.GONE
                backUrlIndex = if (view.canGoBack()) -1 else 0
                forwardUrlIndex = if (view.canGoForward()) 1 else 0
                mWebViewHistoryListener?.checkHistoryAndUpdateButtons()
            }
        }
        promotionWebChromeClient?.let { mWebView.webChromeClient = it }
        mUrl = url
    }

    /** Loads the page; the promotion data goes as the POST body when it was given. */
    open fun show() {
        val url = mUrl ?: return
        if (!::mWebView.isInitialized) return
        mPostdata?.let { mWebView.postUrl(url, it.toByteArray()) } ?: mWebView.loadUrl(url)
    }

    open fun reCreate() {
        removeAllViewsInLayout()
        onCreateView(mUrl ?: "")
        show()
    }

    fun setSchemeEventFunc(func: (Scheme) -> Boolean) {
        schemeEventFunc = func
    }

    fun setMPostdata(postData: String) {
        mPostdata = postData
    }

    fun setPromotionWebChromeClient(client: WebChromeClient?) {
        promotionWebChromeClient = client
        if (client != null && ::mWebView.isInitialized) mWebView.webChromeClient = client
    }

    fun setOnButtonClickedListener(listener: ButtonClickedListener?) {
        buttonClickedListener = listener
    }

    interface ButtonClickedListener {
        fun onClose()

        /** The "don't show again" button of a view of that type and campaign. */
        fun onForce(type: String, pid: Int)
    }

    interface PromotionWebViewHistoryListener {
        fun checkHistoryAndUpdateButtons()
    }

    /** One entry of the init answer's "webview" list, with the sizes of its image banner. */
    class WebViewInfo(json: JSONObject) : PromotionNetwork.WebViewInfo(json) {
        val typeCamp: String = json.optString("type_camp")
        val portImageWidth: Int = json.optInt("port_image_width")
        val portImageHeight: Int = json.optInt("port_image_height")
        val landImageWidth: Int = json.optInt("land_image_width")
        val landImageHeight: Int = json.optInt("land_image_height")
    }

    companion object {
        const val TAG = "PromotionView"
    }
}
