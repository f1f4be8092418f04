/*
 * Shows a sign-in web page inside the given activity and reports how it ended to an
 * AuthV4WebViewListener. The secondary constructor stores the URL, optional POST body, expected
 * scheme and host, then builds the layout and configures the WebView; show() loads the page. The
 * inner WebViewCallBack client tracks page start, finish and error, retries once on a mirror URL
 * after a timeout, and routes scheme links to the expected-scheme check, handleHiveScheme or
 * handleSignInAppleScheme. Those paths set select and call dismiss(), which posts to the main
 * thread and reports either select or the stored error, then drops the listener so at most one
 * report is made.
 */
package com.galvivo.authv4.webviewflow

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import com.galvivo.protocol.UrlManager
import com.galvivo.core.Scheme
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient
import com.galvivo.webview.HiveSchemeHandler

/**
 * The primary constructor only stores the activity; the view is built by the secondary constructor
 * or lazily by show() when webView is not yet initialized.
 */
open class AuthV4WebView(activity: Activity) {

    internal lateinit var webView: HiveWebView
    /**
     * Value passed to onWebViewFinish; scheme handlers set it before calling dismiss(), and it
     * stays null when the close button or back key ends the page.
     */
    var select: String? = null
    var viewResizer: ViewResizer? = null
    internal var progressBar: ProgressBar? = null
    /**
     * The init block replaces this default with a localized resource string.
     */
    internal var loadingText: String? = "Loading..."
    internal var activity: Activity = activity

    /**
     * Non-blank postData makes loadWebView send a POST; otherwise it does a GET.
     */
    internal var postData: String? = null
    internal var scheme: String? = null
    internal var host: String? = null
    /**
     * Replaced by a mirror URL when the load timeout fires, so later loads use the mirror.
     */
    internal var url: String = ""

    /**
     * Set to null after the first report, so repeated dismiss() calls notify at most once.
     */
    internal var authV4WebViewDialogListener: AuthV4WebViewListener? = null
    internal var closeButtonType: CloseButtonType = CloseButtonType.TYPE_NORMAL

    /**
     * Zero means no error; any nonzero value makes dismiss() call onReceivedError instead of
     * onWebViewFinish.
     */
    internal var webViewErrorCode: Int = 0
    internal var webViewDescription: String? = null
    internal var webViewFailingUrl: String? = null

    enum class CloseButtonType {
        TYPE_NONE,
        TYPE_NORMAL,
        TYPE_THEME,
        TYPE_SIGN_IN_APPLE
    }

    interface AuthV4WebViewListener {
        fun onWebViewFinish(scheme: String?)
        fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?)
    }

    /**
     * Compared with the host of https links in schemeEvent and again inside
     * handleSignInAppleScheme.
     */
    internal val SIGN_IN_APPLE_REDIRECT_URI = "www.signin-redirect.example"

    init {
        loadingText = Resource.getString("hive_useragree_dialog_loading")
    }

    constructor(
        activity: Activity,
        url: String,
        postData: String,
        scheme: String?,
        host: String?,
        buttonType: CloseButtonType,
        onPostWebViewListener: AuthV4WebViewListener
    ) : this(activity) {

        LoggerImpl.dL(AuthV4.TAG, "[AuthV4WebViewDialog] \nurl : $url\npostData : $postData")
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4WebViewDialog] \nurl : $url")

        this.url = url
        // A whitespace-only body such as "  " becomes "", which loadWebView treats as blank and
        // loads with a GET.
        this.postData = postData.ifBlank { "" }
        this.scheme = scheme
        this.host = host
        this.closeButtonType = buttonType
        this.authV4WebViewDialogListener = onPostWebViewListener

        // The layout replaces the activity's content here, but nothing loads until show() is
        // called.
        createWebView()
    }

    /**
     * Subclasses can pass their own client; the default has no scheme handler. setContentView must
     * come first, or the findViewById lookups below return null.
     */
    open fun createWebView(webViewClient: HiveWebViewClient = WebViewCallBack()) {
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_dialog"))

        viewResizer = ViewResizer(activity)

        val background = ColorDrawable(Color.BLACK)
        // Alpha 204 of 255 gives a black backdrop at about 80% opacity.
        background.alpha = 204
        activity.window?.decorView?.background = background

        webView = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        progressBar = activity.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview_spinner")) as ProgressBar
        val closeButton: HiveAnimationButton = activity.findViewById(Resource.getViewId(activity, "hive_authv4_close_button"))

        setButtonType(closeButtonType, closeButton)

        progressBar?.visibility = View.GONE
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })

        // Runs last because it needs webView assigned by the lookup above.
        setWebViewSettings(webViewClient)
    }

    open fun dismiss() {
        progressBar?.visibility = View.GONE
        // The guard lets dismiss() run before createWebView, when webView is not yet assigned.
        if (::webView.isInitialized && webView.isShown) {
            webView.stopLoading()
        }

        // The report is posted rather than sent directly, so the error fields and select are read
        // when the runnable runs on the main thread.
        Handler(Looper.getMainLooper()).post(Runnable post@{
            if (authV4WebViewDialogListener != null) {
                LoggerImpl.d(AuthV4.TAG, "[AuthV4WebViewDialog] Code check :::: $webViewErrorCode\n")
                if (webViewErrorCode == 0) {
                    authV4WebViewDialogListener?.onWebViewFinish(select)
                } else {
                    authV4WebViewDialogListener?.onReceivedError(
                        webViewErrorCode,
                        webViewDescription,
                        webViewFailingUrl
                    )
                }
                authV4WebViewDialogListener = null
            }
        })
    }

    internal fun loadWebView() {
        // postUrlCI failures are only logged, so a failed POST leaves the page empty with no
        // listener call.
        if(postData.isNullOrBlank() == false) {
            val result = runCatching { 
                webView.postUrlCI(url, postData?.toByteArray()) 
            }
            result.onFailure { err -> Logger.w("[AuthV4WebViewDialog] loadWebView catching: $err") }
        }
        else {
            webView.loadUrl(url)
        }
    }

    /** A screen may hand in its own scheme handler, which then takes the page's scheme links. */
    open inner class WebViewCallBack(private val schemeHandler: HiveSchemeHandler? = null) : HiveWebViewClient() {
        /**
         * Stays true until the page finishes or errors; once the timeout fallback runs it is
         * cleared, so the mirror retry happens at most once per client.
         */
        var webViewTimeoutFlag = true
        /**
         * Runs on the main looper, so the mirror reload touches the WebView on the UI thread.
         */
        private val timeoutHandler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 0) {
                    // web view load 실패 처리
                    if (webViewTimeoutFlag) {
                        webViewTimeoutFlag = false

                        progressBar?.visibility = View.GONE
                        // When no mirror exists, nothing reloads and the page stays as it was with
                        // the spinner hidden.
                        val mirrorUrl = UrlManager.getMirrorUrl(url)
                        mirrorUrl?.let {
                            url = it
                            LoggerImpl.eL("\n[AuthV4WebView] Mirror Url: $mirrorUrl")
                            LoggerImpl.eR("\n[AuthV4WebView] Mirror Url enable")
                            if (Configuration.useLog) {
                                Android.runOnMainThread {
                                    Toast.makeText(Configuration.context, "[AuthV4WebView] Mirror Url: $mirrorUrl", Toast.LENGTH_LONG).show()
                                }
                            }
                            loadWebView()
                        }
                    }
                }
                super.handleMessage(msg)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nonPageFinished: $url\n")
            // Pending timeout messages are not removed; clearing the flag makes them do nothing
            // when they arrive.
            webViewTimeoutFlag = false
            progressBar?.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nonPageStarted: $url\n")
            progressBar?.visibility = View.VISIBLE
            // The timeout is in seconds, so a value of 10 gives a 10000 ms delay. Every page start
            // queues another message, and the first one to arrive while the flag is still true
            // triggers the fallback.
            timeoutHandler.sendEmptyMessageDelayed(0, ConfigurationImpl.httpConnectTimeout * 1000L)
            super.onPageStarted(view, url, favicon)
        }

        override fun receivedErrorEvent(
            view: WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4WebViewDialog] \nreceivedErrorEvent: $errorCode$description\n")
            // Storing the code makes the following dismiss() report onReceivedError with these
            // values.
            webViewErrorCode = errorCode
            webViewDescription = description
            webViewFailingUrl = failingUrl
            webViewTimeoutFlag = false
            progressBar?.visibility = View.GONE
            dismiss()
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nschemeEvent: $scheme\n")
            // A supplied handler takes every scheme link, bypassing all the checks below.
            schemeHandler?.let { return it.schemeEvent(view, scheme) }

            try {
                // A link that matches both the expected scheme and host ends the page, and its
                // full URL becomes select.
                if (this@AuthV4WebView.scheme == scheme.scheme &&
                    this@AuthV4WebView.host == scheme.host) {

                    select = scheme.url
                    dismiss()
                    return true
                }
                else if("hive" == scheme.scheme ||
                        "c2shub" == scheme.scheme) {

                    val uri: Uri = Uri.parse(scheme.url)
                    return this@AuthV4WebView.handleHiveScheme(uri)
                }
                else if("https" == scheme.scheme &&
                        SIGN_IN_APPLE_REDIRECT_URI == scheme.host) {

                    val uri: Uri = Uri.parse(scheme.url)
                    return this@AuthV4WebView.handleSignInAppleScheme(uri)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return super.schemeEvent(view, scheme)
        }
    }


    fun onPause() { viewResizer?.stop() }
    fun onResume() { viewResizer?.start() }
    /**
     * Dispatches on the link's host; login, close, openbrowser and unknown hosts share the
     * close-or-redirect tail at the end, while logout and getpicture return early. Always returns
     * true, so the WebView does not navigate to the link itself.
     */
    internal open fun handleHiveScheme(uri: Uri): Boolean {
        LoggerImpl.dL(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleHiveScheme: $uri\n")
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleHiveScheme: ${uri.toString().length}\n")
        var isClose = true
        var redirect: String? = null
        val host: String? = uri.getHost()
        when (host) {
            "close" -> {
                isClose = true
            }
            "login" -> {
                var sessionKey: String? = null
                var uid: String? = null
                var member: String? = null
                var jsonData: String? = null
                var profileName: String? = null
                var profileImg: String? = null

                try {
                    // The page stays open only when the link sets close=false; the default is to
                    // close.
                    isClose = uri.getBooleanQueryParameter("close", true)
                    sessionKey = uri.getQueryParameter("sessionkey")
                    uid = uri.getQueryParameter("uid")
                    member = uri.getQueryParameter("member") // hive session
                    jsonData = uri.getQueryParameter("redirect")
                    profileName = uri.getQueryParameter("profile_name")
                    profileImg = uri.getQueryParameter("profile_img")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // hive is Login Success.
                if(member.isNullOrBlank() == false) {
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_UID, uid)
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, sessionKey)
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, member)

                    // profile
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_PROFILE_NAME, profileName)
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_PROFILE_IMG, profileImg)
                    Property.INSTANCE.writeProperties()
                }

                redirect = jsonData
            }
            "logout" -> {
                // This isClose shadows the outer one. The method returns at once, and closing or
                // redirecting happens later in the logout callback, not in the shared tail.
                var isClose = true
                var jsonData: String? = null

                AuthV4ProviderAdapter.logout(AuthV4.ProviderType.HIVE, object : AuthV4ProviderAdapter.ProviderLogoutListener {
                    override fun onProviderLogoutListener(result: ResultAPI) {
                        jsonData = null
                        try {
                            isClose = uri.getBooleanQueryParameter("close", true)
                            jsonData = uri.getQueryParameter("redirect")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (isClose) {
                            this@AuthV4WebView.select = uri.toString()
                            this@AuthV4WebView.dismiss()
                        } else {
                            if (!jsonData.isNullOrBlank()) {
                                webView.loadUrl(jsonData!!)
                            }
                        }
                    }
                })
                return true
            }
            "getpicture" -> {
                // Each parameter has its own try so a bad value keeps its default; for example
                // maxLongSize=abc leaves 500.
                var type: String? = "gallery"
                try {
                    type = uri.getQueryParameter("type") ?: "gallery" // camera, gallery
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var maxLongSize = 500
                try {
                    maxLongSize = (uri.getQueryParameter("maxLongSize") ?: "500").toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var outputFileType = "JPEG"
                try {
                    outputFileType = uri.getQueryParameter("outputFileType") ?: "JPEG"
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var quality = 100
                try {
                    quality = (uri.getQueryParameter("quality") ?: "100").toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (type == "camera") {
                    HivePicture.getPictureFromCamera(
                        maxLongSize,
                        outputFileType,
                        quality,
                        object : HivePicture.HivePictureResultListener {
                        override fun onHivePictureResult(
                            result: ResultAPI,
                            base64encodeString: String?
                        ) {
                            // The picture goes back to the page as base64 through a JavaScript
                            // call; a failed result sends an empty string.
                            webView.loadUrl("javascript:window['native'].getPictureCallback('${base64encodeString.takeIf { result.isSuccess } ?: ""}')")
                        }
                    })
                    return true
                }
                if (type == "gallery") {
                    HivePicture.getPictureFromGallery(
                        maxLongSize,
                        outputFileType,
                        quality,
                        object : HivePicture.HivePictureResultListener {
                        override fun onHivePictureResult(
                            result: ResultAPI,
                            base64encodeString: String?
                        ) {
                            webView.loadUrl("javascript:window['native'].getPictureCallback('${base64encodeString.takeIf { result.isSuccess } ?: ""}')")
                        }
                    })
                    return true
                }
                // Any other type does nothing, and the page stays open.
                return true
            }
            "openbrowser" -> {
                try {
                    // Opening the browser keeps the page open by default; if the intent fails, the
                    // page closes instead.
                    isClose = uri.getBooleanQueryParameter("close", false)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(uri.getQueryParameter("url"))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    isClose = true
                }
            }
            else -> {
                isClose = true
            }
        }

        // Closing hands the whole link to the listener as select; staying open loads the redirect
        // only when it is non-blank.
        if (isClose) {
            select = uri.toString()
            dismiss()
        } else {
            if (!redirect.isNullOrBlank()) {
                LoggerImpl.dL("[AuthV4WebViewDialog] redirect : $redirect")
                LoggerImpl.dR("[AuthV4WebViewDialog] redirect")
                webView.loadUrl(redirect)
            }
        }

        return true
    }

    /**
     * Takes the code query parameter as select and ends the page; a missing parameter gives null,
     * and a parsing exception gives "".
     */
    internal fun handleSignInAppleScheme(uri: Uri): Boolean {
        LoggerImpl.iL(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleSignInAppleScheme: $uri\n")
        LoggerImpl.iR(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleSignInAppleScheme: ${uri.toString().length}\n")

        if(uri.host == SIGN_IN_APPLE_REDIRECT_URI) {
            var code: String? = null
            try {
                code = uri.getQueryParameter("code")
            } catch (e: Exception) {
                e.printStackTrace()
                code = ""
            }

            select = code
            dismiss()
        }

        return true
    }

    /**
     * Walks back through the WebView history first; only when there is none does it stop loading
     * and end the page. Always returns true, so the back press is consumed.
     */
    internal open fun internalBackPressed() : Boolean {
        // WebView 내에서 뒤로 페이지 탐색
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }

        progressBar?.visibility = View.GONE
        if (webView.isShown) {
            webView.stopLoading()
        }
        dismiss()
        return true
    }

    open fun onBackPressed() : Boolean {
        return this.internalBackPressed()
    }

    protected fun setButtonType(
        buttonType: CloseButtonType,
        closeButton: HiveAnimationButton
    ) {
        when (buttonType) {
            // TYPE_THEME falls into the empty branch and keeps the button as the layout defines
            // it.
            CloseButtonType.TYPE_NONE -> closeButton.visibility = View.GONE
            CloseButtonType.TYPE_NORMAL, CloseButtonType.TYPE_SIGN_IN_APPLE -> {
                val closeButtonUpImage = R.drawable.hive_default_popup_btn_close_up_dark
                closeButton.setImageResource(closeButtonUpImage)
                closeButton.offAnimationResourcesId = R.drawable.hive_default_popup_btn_close_down_dark
                closeButton.onAnimationResourcesId = closeButtonUpImage
            }
            else -> {}
        }
    }

    /**
     * color defaults to 0, a fully transparent background; passing null keeps the current
     * background. chromeClient is applied only when given, so any earlier one stays otherwise.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setWebViewSettings(
        webViewClient: HiveWebViewClient,
        chromeClient: WebChromeClient? = null,
        color: Int? = 0)
    {
        // 투명하게 설정
        color?.let { webView.setBackgroundColor(it) }

        webView.settings.setBuiltInZoomControls(true) // 줌 허용
        webView.settings.useWideViewPort = true // html의 viewport meta tag가 있으면 거기에 따르고, 없으면 WebView 에서 사용
        webView.settings.defaultTextEncodingName = "UTF-8" // 디폴트 인코딩 지정
        webView.settings.domStorageEnabled = true // HTML Local Storage 기능 지원

        webView.setPadding(0, 0, 0, 0)
        webView.webViewClient = webViewClient

        if (chromeClient != null) {
            webView.webChromeClient = chromeClient
        }

        webView.settings.javaScriptEnabled = true // 자바스크립트 사용 허용
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE // 캐쉬를 사용하지 않도록 설정
    }

    /**
     * Builds the view if only the primary constructor ran, then loads the page; calling it again
     * reloads the current url.
     */
    open fun show() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4WebViewDialog] show")

        if(::webView.isInitialized == false) {
            createWebView()
        }

        loadWebView()
    }
}
