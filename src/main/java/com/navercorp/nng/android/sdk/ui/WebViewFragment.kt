/*
 * Custom view that works as a scene fragment around a WebView. createView sets up the WebView's
 * settings, cookies, a refresh bridge for page scripts, a chain of WebView clients and a chrome
 * client, then loads firstLoadingUrl through restorePendingResult. Page events come back through
 * the PageEventListener methods and are passed on to pageFinishedListener. Lounge board-detail
 * URLs load in two steps: first the auth URL, then, when that page finishes, a page script that
 * receives the detail URL. If that load fails with ERROR_UNKNOWN, the next finished page loads the
 * detail URL directly instead.
 */
package com.navercorp.nng.android.sdk.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityWebService
import com.navercorp.nng.android.sdk.ui.webkit.VideoEnabledWebView
import unnamed.ActionBinding
import unnamed.ActivityHolder
import unnamed.ApiClient
import unnamed.AppInstallChecker
import unnamed.BaseSceneFragment
import unnamed.CompositeWebViewClient
import unnamed.CookieWebViewClient
import unnamed.ExtendedWebChromeClient
import unnamed.ExternalHostUriPlugin
import unnamed.FileChooser
import unnamed.LoginWebViewClient
import unnamed.NaverLoginHelper
import unnamed.NaverWebViewPlugin
import unnamed.NngCategoryProvider
import unnamed.PageEventListener
import unnamed.PendingResult
import unnamed.RefreshBridge
import unnamed.ScriptFormatter
import unnamed.TagLogger
import unnamed.ThrowUtils
import unnamed.TokenStore
import unnamed.WebViewUrlHandler
import com.veldevik.games.dv.R

class WebViewFragment : BaseSceneFragment, PageEventListener {
    lateinit var root: View
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var webView: VideoEnabledWebView
    lateinit var webViewClient: CompositeWebViewClient
    lateinit var webChromeClient: ExtendedWebChromeClient
    lateinit var webViewFileUploader: FileChooser
    /**
     * Receives page start, finish and error events after this view has handled them. It is cleared
     * on detach.
     */
    var pageFinishedListener: PageEventListener? = null

    /**
     * Read once by createView. After that it tracks the last URL this view chose to load,
     * including the auth, landing and fallback URLs.
     */
    var firstLoadingUrl: String? = null
    /**
     * Set only for lounge detail URLs. The first onPageFinished after it is set uses it and clears
     * it.
     */
    var oauthLandingUrl: String? = null
    /**
     * Filled from oauthLandingUrl by onReceivedError. The next onPageFinished loads it as a plain
     * URL and clears it.
     */
    var fallbackUrl: String? = null
    var initialized = false
    /**
     * Time in milliseconds of the latest onPageStarted.
     */
    var loadingTime = 0L

    private val logger = TagLogger("WegView")
    var apiServiceViewModel = NngCategoryProvider()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Name under which RefreshBridge is exposed to page scripts. createView reads it only once, so
     * changes made after that have no effect.
     */
    var JAVASCRIPT_INTERFACE_ANDROID = "NngSdk"
    /**
     * When false, createView skips the cookie setup and onPageFinished skips flushing cookies.
     */
    var useCookieManager = true

    /**
     * ActivityHolder.activity must be non-null here, or the !! below throws. The refresh bridge
     * needs swipeLayout, and restorePendingResult runs last so that the first load goes through
     * the clients set up above.
     */
    override fun createView(inflater: LayoutInflater): View {
        root = inflater.inflate(R.layout.webview_fragment, this, true)

        swipeLayout = root.findViewById(R.id.swipeRefreshLayout)
        webView = root.findViewById(R.id.web_view)

        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Replaces each " wv" with "wv nng-1.3.8", so "; wv)" becomes ";wv nng-1.3.8)". An agent
        // string without " wv" is left unchanged.
        webView.settings.userAgentString = webView.settings.userAgentString.replace(" wv", "wv nng-1.3.8")

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.requestFocus();

        // Gives page scripts a RefreshBridge object that holds swipeLayout.
        webView.addJavascriptInterface(RefreshBridge(swipeLayout), JAVASCRIPT_INTERFACE_ANDROID)
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.settings.useWideViewPort = true
        webView.settings.setEnableSmoothTransition(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))

        // Replaced with a new instance each time createView runs.
        apiServiceViewModel = NngCategoryProvider()
        // Any exception during cookie setup is caught and ignored, and the view is still built.
        if (this.useCookieManager) {
            try {
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)

                webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                cookieManager.setAcceptThirdPartyCookies(this.webView, true)
            } catch (exi: Exception) {
            }
        }

        // Handlers are added in this order. There is a WebViewUrlHandler at each end, given 0
        // first and 1 last.
        webViewClient = CompositeWebViewClient(this)
        webViewClient.apply {
            addClient(WebViewUrlHandler(this@WebViewFragment, 0))
            addClient(LoginWebViewClient(this@WebViewFragment))
            addClient(CookieWebViewClient(this@WebViewFragment))
            addClient(ExternalHostUriPlugin())
            addClient(NaverWebViewPlugin(this@WebViewFragment))
            addClient(WebViewUrlHandler(this@WebViewFragment, 1))
        }
        webViewFileUploader = FileChooser(ActivityHolder.activity!!)


        webViewClient.fragment = this

        webChromeClient = ExtendedWebChromeClient()
        webChromeClient.fragment = this
        // Starts with the holder's activity; setParentActivityForFullscreen can replace it later.
        webChromeClient.activity = ActivityHolder.activity

        webView.setWebViewClient(this.webViewClient)
        webView.setWebChromeClient(this.webChromeClient)
        swipeLayout.setOnRefreshListener(ActionBinding(this))

        initialized = true

        restorePendingResult(firstLoadingUrl)

        return root
    }

    override fun onAttachCompleted() {
        logger.logDebug("onCreate")
    }

    override fun onAttachCompletedResume() {
        logger.logDebug("onResume")
    }

    /**
     * Resumes the WebView on every attach, matching the pause in onDetachedFromWindow. Needs
     * createView to have run, since webView is lateinit.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        webView.resumeTimers();
        webView.onResume()
    }

    override fun onDetachStarted() {
        logger.logDebug("onStop")
    }

    override fun onDetachCompleted() {
        logger.logDebug("onDestroy")
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Once this is cleared, page events are no longer passed on.
        this.pageFinishedListener = null
        webView.onPause()
        // pauseTimers pauses JavaScript timers, layout and parsing for all WebViews in the app,
        // not just this one.
        webView.pauseTimers()
    }

    /**
     * Throws if ActivityHolder.activity is null.
     */
    val parentActivity: Activity
        get() = ActivityHolder.activity!!


    override fun onStart() {
        logger.logDebug("onPause")
    }

    override fun onStop() {
        logger.logDebug("onResume")
    }

    /**
     * Must be called after createView, because webChromeClient is lateinit.
     */
    fun setParentActivityForFullscreen(activity: Activity) {
        webChromeClient.activity = activity
    }

    /**
     * Reading this before createView throws, because swipeLayout is lateinit.
     */
    override val anchorViewUsingByKeyboardDetector: View?
        get() = swipeLayout


    /**
     * Records the start time and stops any refresh spinner before passing the event on.
     */
    override fun onPageStarted(view: WebView, url: String?) {
        loadingTime = System.currentTimeMillis()
        swipeLayout.isRefreshing = false
        pageFinishedListener?.onPageStarted(view, url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        val end = System.currentTimeMillis()
        // Landing step, which runs only after restorePendingResult has set oauthLandingUrl. It
        // loads a javascript: URL in the finished page, passing the detail URL as the second
        // argument.
        if (!oauthLandingUrl.isNullOrEmpty()) {
            // When AppInstallChecker.isInstalled is false, the script gets the string "null" as
            // its first argument instead of a bearer value.
            val jsCommand = if (AppInstallChecker.isInstalled(parentActivity)) {
                if (NaverLoginHelper.instance == null) {
                    // Reports the error and returns early, so the listener is not told and cookies
                    // are not flushed.
                    ThrowUtils.throwIllegalState("Not Initialized NaverLogin")
                    return
                } else {
                    // A null token becomes an empty string, which gives "Bearer ".
                    val credential = TokenStore.getAccessToken()
                    ScriptFormatter.format("javascript:window.nng.onLoadDetail(\"",
                        "Bearer ${credential ?: ""}",
                        "\",\"" , oauthLandingUrl!! , "\");")
                }
            } else {
                "javascript:window.nng.onLoadDetail(\"null\",\"" + oauthLandingUrl + "\");"
            }
            view.loadUrl(jsCommand)
            // Clearing oauthLandingUrl keeps later page finishes from running the script again.
            firstLoadingUrl = oauthLandingUrl
            oauthLandingUrl = null
        } else if (!fallbackUrl.isNullOrEmpty() && fallbackUrl!!.isNotEmpty()) {
            view.loadUrl(fallbackUrl!!)
            firstLoadingUrl = fallbackUrl
            fallbackUrl = null
        }

        // Reached for every finished page except the early return above.
        pageFinishedListener?.onPageFinished(view, url)

        if (this.useCookieManager) {
            // Writes cookies to storage after each finished page.
            CookieManager.getInstance().flush()
        }
    }

    /**
     * Only ERROR_UNKNOWN with hasError false turns a pending landing URL into the fallback. Other
     * errors are just passed on, with webView sent in place of the view argument.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, hasError: Boolean) {
        if (errorCode == WebViewClient.ERROR_UNKNOWN && !hasError) {
            if (!oauthLandingUrl.isNullOrEmpty()) {
                fallbackUrl = oauthLandingUrl
                oauthLandingUrl = null
            }
        }
        pageFinishedListener?.onReceivedError(webView, errorCode, hasError)
    }

    /**
     * A String is loaded as a URL, and a PendingResult has its callback run. Any other value,
     * including the null that createView passes when firstLoadingUrl is unset, does nothing.
     */
    override fun restorePendingResult(urlOrPendingResult: Any?) {
        if (urlOrPendingResult is String) {
            firstLoadingUrl = urlOrPendingResult
            // Lounge detail pages go through the auth URL first; the detail is opened once that page finishes
            if (urlOrPendingResult.contains("/sdk_lounge/") && firstLoadingUrl?.contains("/board/detail/") == true) {
                oauthLandingUrl = firstLoadingUrl
                ApiClient.serviceCache.clear()
                val request = ApiClient.createRetrofitService(NNGCommunityWebService) as NNGCommunityWebService.ApiService
                val destUrl = request.getRequestAuthUrl().url
                // The auth URL is loaded below, and the detail URL waits in oauthLandingUrl.
                firstLoadingUrl = destUrl
            }

            firstLoadingUrl?.let {
                webView.loadUrl(it)
            }
        } else if (urlOrPendingResult is PendingResult) {
            // Runs only the callback; no URL is loaded.
            urlOrPendingResult.callback.invoke()
        }
    }
}
