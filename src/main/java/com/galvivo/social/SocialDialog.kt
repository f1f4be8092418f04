/*
 * Shows a web page full-screen inside the activity's own content view, sends it the current
 * account and session data, and turns the page's custom-scheme navigations into native actions and
 * results. The constructor inflates the layout, wires the close button, web clients and web
 * settings, and hides the window; show() then posts internalShow, which sends a POST whose JSON
 * body is built by loadUrlCIWithInfo. SocialWebSchemeHandler parses each navigation's query into a
 * JSONObject and dispatches on scheme, host and path. Handlers either answer the page by loading
 * javascript: URLs through loadUrl, or store a result in closeParam and call dismiss. dismiss
 * posts runDismissCallback, which turns closeParam into a ResultAPI for closeHandler.
 */
package com.galvivo.social

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.core.startActivityCatching
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.protocol.UrlManager
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.ColorAnimation
import com.galvivo.webview.HiveSchemeHandler
import kotlin.math.floor
import org.json.JSONException
import org.json.JSONObject
import unnamed.CoroutineBuilders
import unnamed.CoroutineDispatchers
import unnamed.CoroutineScopeFactory

/**
 * The primary constructor replaces the activity's content view and looks up views by resource
 * name, so the activity must provide the layout and ids named there. Every lateinit view is
 * assigned in that constructor. url is assigned only by the constructors that take one, and
 * internalShow reads it, so an instance built with the three-argument constructor must not be
 * shown.
 */
class SocialDialog {

    companion object {
        /**
         * Request code passed to ActivityCompat.requestPermissions when the page asks for
         * geolocation and fine location has not yet been granted.
         */
        private const val REQUEST_PERMISSIONS = 583286
        private const val NATIVE_BAR = 1109826
        private const val CLOSE_BUTTON = 1108829

        /**
         * The login URL is built with shouldShow false, so the window stays hidden until the first
         * page finishes. isClear turns on the translucent bars. Because the URL matches
         * UrlManager.SocialWeb.login, loadUrlCIWithInfo also adds the PKCE fields and the optional
         * login data. The dialog is only returned; the caller must still call show().
         */
        fun loginHive(activity: Activity, isClear: Boolean, listener: SocialHive.ShowHiveDialogDataListener): SocialDialog {
            val url = UrlManager.SocialWeb.login
            LoggerImpl.i("SOCIAL_URL_TEST", url)
            return SocialDialog(activity, url, false, isClear, listener)
        }

        /**
         * The logout URL goes through the four-argument constructor, so isClear keeps its false
         * default. Like login, the window stays hidden until the first page finishes.
         */
        fun logoutHive(activity: Activity, listener: SocialHive.ShowHiveDialogDataListener): SocialDialog {
            val url = UrlManager.SocialWeb.logout
            LoggerImpl.d("SOCIAL_URL_TEST", url)
            return SocialDialog(activity, url, false, listener)
        }
    }

    private val activity: Activity
    /**
     * Receives the result when the dialog closes. When it is null, runDismissCallback does
     * nothing, although the handlers still set closeParam.
     */
    private val closeHandler: SocialHive.ShowHiveDialogDataListener?

    private var originOrientation: Int = 0

    /**
     * Nullable so that setupKeyboardLayoutAdjust and the visibility toggles can skip it. The cast
     * at lookup would throw before it could stay null from a missing view.
     */
    private var socialRootView: LinearLayout? = null

    private lateinit var topLayout: RelativeLayout
    private lateinit var bottomLayout: RelativeLayout
    private lateinit var spinner: ProgressBar

    private lateinit var webView: HiveWebView

    private lateinit var closeButton: ImageView
    private lateinit var closeButtonText: TextView
    private lateinit var closeButtonAnimation: ColorAnimation
    private lateinit var closeButtonTextAnimation: ColorAnimation

    /**
     * Only CHATBOT changes behaviour: loadUrlCIWithInfo then wraps additionalInfo as a chatbot
     * action instead of passing it as plain additional info.
     */
    private var hiveDialogType: SocialHive.HiveDialogType = SocialHive.HiveDialogType.HOME
    /**
     * An optional string for the request body. For chatbot dialogs a non-empty value must be JSON
     * text, because it is parsed with JSONObject.
     */
    private var additionalInfo: String? = null

    /**
     * The page POSTed by internalShow. It is also compared against the login and guest-bind URLs
     * to decide which extra fields the body gets.
     */
    private lateinit var url: String
    /**
     * The result payload handed to closeHandler. It is set by the login, logout, guest and
     * real-name handlers. While it is null, closing is reported as a user cancel.
     */
    var closeParam: JSONObject? = null
    /**
     * Regenerated on every load of the login or guest-bind URL, and only its derived challenge
     * goes into the request body. The field is public, so other code can read it after the page
     * returns.
     */
    var codeVerifier: String? = null

    /**
     * When true, show() reveals the window immediately after queuing the load. When false, the
     * window appears on the first onPageFinished, and a load error dismisses the dialog.
     */
    private val shouldShow: Boolean
    /**
     * Once set, showWebView does nothing, so a page that finishes late cannot reveal a dialog that
     * is closing. Nothing in the class sets it back to false.
     */
    private var isDismissing: Boolean = false
    /**
     * Read by setTransparentUI. It stays false during the primary constructor's call, so only the
     * five-argument constructor, which sets it and then calls setTransparentUI again, gets the
     * translucent bars.
     */
    private var isClear: Boolean = false

    constructor(activity: Activity, shouldShow: Boolean, closeHandler: SocialHive.ShowHiveDialogDataListener?) {
        this.shouldShow = shouldShow
        this.closeHandler = closeHandler
        this.activity = activity
        originOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        hiveDialogType = SocialHive.HiveDialogType.HOME

        // Set the layout for the dialog.
        this.activity.setContentView(Resource.getLayoutId(this.activity, "social_dialog"))

        // The root is looked up so that the window and the content can be hidden and shown
        // together, and so that the keyboard padding on older API levels can be applied to it.
        socialRootView = this.activity.findViewById<View>(Resource.getViewId(this.activity, "social_dialog_root")) as LinearLayout

        // Set the content for the topBar.
        topLayout = this.activity.findViewById<View>(Resource.getViewId(this.activity, "social_DialogTopBar")) as RelativeLayout
        bottomLayout = this.activity.findViewById<View>(Resource.getViewId(this.activity, "social_DialogBottomWebview")) as RelativeLayout
        spinner = this.activity.findViewById<View>(Resource.getViewId(this.activity, "social_HiveSpinner")) as ProgressBar

        // Set the content for the centerView.
        webView = this.activity.findViewById<View>(Resource.getViewId(this.activity, "social_HiveWebview")) as HiveWebView

        closeButton = this.activity.findViewById<View>(Resource.getViewId(this.activity, "social_BackToGameArrow")) as ImageView
        closeButtonText = this.activity.findViewById<View>(Resource.getViewId(this.activity, "social_BackToGame")) as TextView
        // This must run after topLayout, closeButton and closeButtonText are assigned, because it
        // rewrites their layout params. DummyView calls it again on every configuration change.
        updateNativeTopBar()

        // An invisible view is added next to the layout only so that its onConfigurationChanged
        // can resize the top bar after rotation or a window resize.
        this.activity.addContentView(DummyView(this.activity), RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Captured after setContentView and before any page loads, so it holds the orientation the
        // game requested and not the forced portrait used for chatbot pages.
        this.originOrientation = this.activity.requestedOrientation

        // Pressed-state tints that both run for 150 ms. The text fades from white toward
        // translucent white, and the arrow's background from transparent toward translucent black.
        closeButtonTextAnimation = ColorAnimation(closeButtonText, Color.WHITE, Color.argb(0x75, 0xFF, 0xFF, 0xFF), 150L)
        closeButtonAnimation = ColorAnimation(closeButton, Color.TRANSPARENT, Color.argb(0x75, 0x00, 0x00, 0x00), 150L)

        // The text and the arrow share one touch handler, which treats event coordinates as
        // relative to the text view.
        closeButtonText.setOnTouchListener { _, event -> onCloseButtonTouch(event, 150L) }
        closeButton.setOnTouchListener { _, event ->
            event.setLocation(event.x + (closeButton.left - closeButtonText.left), event.y)
            onCloseButtonTouch(event, 150L)
        }

        // The scheme handler inside SocialWebViewClient is where page navigations become native
        // actions. The chrome client answers geolocation prompts.
        webView.webViewClient = SocialWebViewClient()
        webView.webChromeClient = SocialWebChromeClient()
        webView.setVerticalScrollbarOverlay(true)

        val webSettings = webView.settings
        // JavaScript must stay on, because every reply to the page is a javascript: URL that calls
        // functions on window['native'].
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "UTF-8"
        // No form data is saved, and with LOAD_NO_CACHE every load goes to the network instead of
        // using cached pages.
        webSettings.saveFormData = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        // The window and the root start hidden, and showWebView reveals them. The dialog animation
        // style applies to the window's enter and exit.
        this.activity.window?.run {
            attributes.windowAnimations = android.R.style.Animation_Dialog
            decorView.visibility = View.GONE
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            socialRootView?.visibility = View.GONE
        }

        // On API 29 and lower, the root's bottom padding is also adjusted by hand to the keyboard
        // height. Later versions rely only on SOFT_INPUT_ADJUST_RESIZE.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            setupKeyboardLayoutAdjust()
        }

        LoggerImpl.i("SocialDialog setTransparentUI() call")
        // At this point isClear is still false, so this call only logs. The isClear constructor
        // calls it again once the flag is set.
        setTransparentUI()
    }

    /**
     * Runs the full primary setup first and then stores the URL, so the views exist before url is
     * used.
     */
    constructor(activity: Activity, url: String, shouldShow: Boolean, closeHandler: SocialHive.ShowHiveDialogDataListener?) : this(activity, shouldShow, closeHandler) {
        this.url = url
    }

    constructor(activity: Activity, url: String, shouldShow: Boolean, isClear: Boolean, closeHandler: SocialHive.ShowHiveDialogDataListener?) : this(activity, shouldShow, closeHandler) {
        this.url = url
        this.isClear = isClear
        // The second call is the one that applies the translucent bars, because isClear has just
        // been assigned.
        setTransparentUI()
    }

    /**
     * Used for typed dialogs. The chatbot type and additionalInfo are stored after the base setup
     * and are read later when loadUrlCIWithInfo builds the body.
     */
    constructor(activity: Activity, url: String, hiveDialogType: SocialHive.HiveDialogType, additionalInfo: String?, shouldShow: Boolean, closeHandler: SocialHive.ShowHiveDialogDataListener?) : this(activity, url, shouldShow, closeHandler) {
        this.hiveDialogType = hiveDialogType
        this.additionalInfo = additionalInfo
    }

    /**
     * An inner class, so each configuration change it receives recomputes the top bar sizes for
     * the current screen of this dialog's activity.
     */
    inner class DummyView constructor(context: Context) : View(context) {
        override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
            super.onConfigurationChanged(newConfig)
            LoggerImpl.d("DummyView onConfigurationChanged")
            updateNativeTopBar()
        }
    }

    /**
     * Page lifecycle hooks drive the spinner, the orientation rules and when the window is
     * revealed or dismissed. Navigation handling is delegated to SocialWebSchemeHandler.
     */
    inner class SocialWebViewClient : HiveWebViewClient(SocialWebSchemeHandler()) {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d("SocialWebviewClient onPageStarted url=$url")
            spinner.visibility = View.VISIBLE

            // Query and fragment are removed first, so a chatbot URL is recognised whatever
            // parameters it carries.
            val baseUrl = getUrlWithoutParameters(url)
            if (baseUrl.contains(UrlManager.Chatbot.chat)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                // Leaving a chatbot page restores the saved orientation only when portrait is
                // currently forced. Any other orientation set meanwhile is left alone.
                if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    activity.requestedOrientation = originOrientation
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.d("SocialWebviewClient onPageFinished url=$url")
            spinner.visibility = View.GONE
            // A hidden dialog, such as login or logout, is revealed when its first page finishes,
            // unless a dismiss has already begun.
            if (shouldShow == false) showWebView()
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.d("SocialWebviewClient receivedErrorEvent error($errorCode):$description")
            // The description is shown as a toast. A hidden dialog then closes through dismiss,
            // and if closeParam is still null the close is reported as a user cancel.
            showToast("Error : " + description)
            if (shouldShow == false) dismiss()
        }

        private fun getUrlWithoutParameters(url: String): String {
            val uri: Uri = Uri.parse(url)
            val builder: Uri.Builder = Uri.Builder()
            builder.scheme(uri.scheme).authority(uri.authority).path(uri.path)

            return builder.build().toString()
        }
    }

    inner class SocialWebSchemeHandler : HiveSchemeHandler() {

        /**
         * Returns true when the navigation was handled natively and false to leave it to the web
         * view. Any exception thrown while parsing or handling turns the result into false.
         */
        override fun schemeEvent(view: WebView, schemeObj: Scheme): Boolean {
            var consumed = false
            try {
                // Only the part before the query is logged, and for the query only the keys are
                // logged, so parameter values stay out of the logs.
                LoggerImpl.d("SocialWebViewClient shouldOverrideUrlLoading url=${schemeObj.url?.substringBefore('?')}")

                val uri = Uri.parse(schemeObj.url)
                val scheme: String? = uri.scheme
                val uriQuery: String? = uri.query
                LoggerImpl.d("HIVE_URI", "Scheme=$scheme")
                LoggerImpl.dL("HIVE_URI", "Query=${uriQuery?.split("&")?.joinToString("&") { it.substringBefore("=") }}")

                // Collects the query parameters that every handler receives. Values are stored as
                // strings, so numeric fields such as error_code reach the handlers as strings.
                val params = JSONObject()

                // query를 가져와서 JSONObject에 담자
                if (!uriQuery.isNullOrBlank()) {
                    // A trailing & produces no empty item because trailing empty strings are
                    // dropped. For example, service=a&uid=7& gives two pairs.
                    for (str in uriQuery.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        // The split stops at the first '=', so a=b=c stores key a with value b=c.
                        // An item without '=' is skipped, and a repeated key keeps its last value.
                        val keyVal = str.split("=".toRegex(), 2).toTypedArray()
                        if (keyVal.size == 2) {
                            params.put(keyVal[0], keyVal[1])
                        }
                    }
                }

                // about: URLs and any failure in handling are left to the web view. http and https
                // are taken only for download or store links. c2shub is always consumed. Any other
                // scheme is sent to an external app.
                when (scheme) {
                    "about" -> {
                        // about 는 shouldOverrideUrlLoading 에서 처리하지 않는다.
                        consumed = false
                    }
                    "http", "https" -> {
                        val scheme_host = uri.host
                        var scheme_path = uri.path ?: ""

                        LoggerImpl.d("HIVE_URI", "host=$scheme_host")
                        LoggerImpl.d("HIVE_URI", "Path=$scheme_path")

                        // Consumed only when handleLinkDownload actually starts an external
                        // activity. Otherwise the page loads the URL normally.
                        consumed = handleLinkDownload(schemeObj.url!!, scheme_path, params)
                    }
                    "c2shub" -> {
                        val scheme_host = uri.host
                        var scheme_path = uri.path ?: ""

                        LoggerImpl.d("HIVE_URI", "host=$scheme_host")
                        LoggerImpl.d("HIVE_URI", "Path=$scheme_path")

                        // Set before dispatch, so an unknown c2shub host or path is still
                        // swallowed and never loaded as a page.
                        consumed = true

                        // The host selects the action. The guest and social hosts then branch
                        // again on the path, whose leading slash is part of each match.
                        when (scheme_host) {
                            "close" -> {
                                handleCloseScheme(params)
                            }
                            "callappsettings" -> {
                                handleCallAppSetting()
                            }
                            "getpicture" -> {
                                handleGetPictureScheme(params)
                            }
                            "openbrowser" -> {
                                handleOpenBrowserScheme(params)
                            }
                            "launchapp" -> {
                                handleLaunchAppScheme(params)
                            }
                            "sendsms" -> {
                                handleSendSMSScheme(params)
                            }
                            "guest" -> {
                                when (scheme_path) {
                                    "/candidate_uid" -> {
                                        handleGuestAcquireUidScheme(params)
                                    }
                                    "/bind" -> {
                                        handleGuestBindScheme(params)
                                    }
                                    "/request_login" -> {
                                        handleGuestRequestLoginScheme(params)
                                    }
                                }
                            }
                            "login" -> {
                                handleLoginScheme(params)
                            }
                            "logout" -> {
                                handleLogoutScheme(params)
                            }
                            "social" -> {
                                when (scheme_path) {
                                    "/logout" -> {
                                        handleSocialLogoutScheme(params)
                                    }
                                    "/is_authorized" -> {
                                        handleSocialIsAuthorizedScheme(params)
                                    }
                                    "/request_user_profile" -> {
                                        handleSocialRequestUserProfileScheme(params)
                                    }
                                    "/request_user_token" -> {
                                        handleSocialRequestUserTokenScheme(params)
                                    }
                                    "/request_friends" -> {
                                        handleSocialRequestFriendsScheme(params)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                    else -> {
                        // Other schemes open through ACTION_VIEW. The navigation counts as
                        // consumed even when no app can handle it, so the web view never tries to
                        // load the scheme itself.
                        consumed = try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = uri
                            activity.startActivity(intent)
                            true
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                            showToast("Application does not exist.")
                            true
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure, such as a null URL reaching the !! in the http branch, gives the
                // navigation back to the web view instead of letting the exception escape.
                consumed = false
            }

            return consumed
        }
    }

    // region User Action
    private fun onCloseButtonTouch(event: MotionEvent, delay: Long): Boolean {
        // The hit area runs from the text's top-left corner to the arrow's bottom-right corner.
        // Event coordinates are relative to the text view, so rect.left and rect.top are added to
        // test them in parent coordinates.
        val rect = Rect(closeButtonText.left, closeButtonText.top, closeButton.right, closeButton.bottom)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                closeButtonTextAnimation.startChangeAnimation()
                closeButtonAnimation.startChangeAnimation()
            }
            MotionEvent.ACTION_MOVE -> {
                // While the finger moves, the pressed tint follows whether it is still inside the
                // combined area: it is reapplied inside and reversed outside.
                val inside = rect.contains(rect.left + event.x.toInt(), rect.top + event.y.toInt())
                if (inside) {
                    closeButtonTextAnimation.startChangeAnimation()
                    closeButtonAnimation.startChangeAnimation()
                } else {
                    closeButtonTextAnimation.startReverseAnimation()
                    closeButtonAnimation.startReverseAnimation()
                }
            }
            MotionEvent.ACTION_UP -> {
                closeButtonTextAnimation.startReverseAnimation()
                closeButtonAnimation.startReverseAnimation()

                // Only a release inside the area closes the dialog. The close is posted after the
                // delay, 150 ms from both listeners, so the release animation can run first.
                if (rect.contains(rect.left + event.x.toInt(), rect.top + event.y.toInt())) {
                    Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, delay)
                }
            }
            else -> return false
        }
        // Returning true for down, move and up keeps the gesture coming to this listener. Any
        // other action, such as cancel, returns false without reversing the tint.
        return true
    }
    // endregion

    private fun runDismissCallback() {
        // Results by error_code: 0 gives Success, the RefundUser code gives RefundUser, 1801 and
        // -12000 give their own codes, and anything else gives -99. optInt reads strings too, so
        // error_code=0 from a query counts as 0, and a missing key reads as -1, which falls to
        // -99.
        if (closeHandler != null) {
            if (closeParam != null) {
                val errorCode = closeParam!!.optInt("error_code", -1)
                if (errorCode == 0) {
                    closeHandler.onShowHiveDialogWithData(ResultAPI(0, ResultAPI.Code.Success, ""), closeParam)
                } else if (errorCode == ResultAPI.Code.RefundUser.value) {
                    closeHandler.onShowHiveDialogWithData(ResultAPI(0, ResultAPI.Code.RefundUser, ""), closeParam)
                } else if (errorCode == 1801) { // Invalid User
                    closeHandler.onShowHiveDialogWithData(ResultAPI(-16, ResultAPI.Code.AuthInvalidUser, ""), closeParam)
                } else if (errorCode == -12000) { // Need Repayment
                    closeHandler.onShowHiveDialogWithData(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveIapV4:Repayment"), closeParam)
                } else {
                    closeHandler.onShowHiveDialogWithData(ResultAPI(-99, ResultAPI.Code.SocialResponseFailDismissDialog, ""), closeParam)
                }
            } else {
                // No closeParam means no handler produced a result, so the close button, the back
                // key or a load error are all reported as a user cancel with a null payload.
                closeHandler.onShowHiveDialogWithData(ResultAPI(-6, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel"), null)
            }
        }
    }

    /**
     * Maps the service names used by the page to provider types. Unknown names return null, and
     * the social handlers then skip the provider call, so the page gets no reply for them.
     */
    private fun getSocialV4ProviderType(serviceName: String): SocialV4.ProviderType? = when (serviceName) {
        "facebook" -> SocialV4.ProviderType.FACEBOOK
        "googlepgs" -> SocialV4.ProviderType.GOOGLE_PLAY_GAMES
        "googleplus" -> SocialV4.ProviderType.GOOGLE
        "huawei" -> SocialV4.ProviderType.HUAWEI
        "xiaomi" -> SocialV4.ProviderType.XIAOMI
        "qq" -> SocialV4.ProviderType.QQ
        "oppo" -> SocialV4.ProviderType.OPPO
        "vivo" -> SocialV4.ProviderType.VIVO
        else -> null
    }

    /**
     * Shows the servertoast parameter when it is present. The null fallback makes a missing key
     * show nothing.
     */
    private fun checkServerToast(params: JSONObject) {
        val errorMessage: String? = params.optString("servertoast", null)
        showToast(errorMessage)
    }

    /**
     * Blank or null messages are ignored. The toast is posted to the UI thread, so callbacks on
     * other threads can call this.
     */
    private fun showToast(message: String?) {
        if (!message.isNullOrBlank()) {
            activity.runOnUiThread {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * False when the package has no launch intent. Otherwise it is true only if at least one
     * activity resolves for that intent with MATCH_DEFAULT_ONLY.
     */
    private fun checkApplicationInstalled(packageName: String): Boolean {
        // Start Query
        val pm = activity.packageManager
        val launchIntent = pm.getLaunchIntentForPackage(packageName) ?: return false

        @Suppress("DEPRECATION")
        val resolveInfoList = pm.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)

        return resolveInfoList.size > 0
    }

    /**
     * Does nothing once isDismissing is set, which covers both dismiss and the login and
     * guest-bind flows that mark dismissal before closing.
     */
    private fun showWebView() {
        if (isDismissing == false) {
            activity.window?.run {
                decorView.visibility = View.VISIBLE
            }
            socialRootView?.visibility = View.VISIBLE
        }
    }

    /**
     * Every size is given in base units for the top bar and scaled by setTopBarSize for the
     * current screen. The text size goes through the isText branch, so it is set in sp and not
     * converted to pixels.
     */
    private fun updateNativeTopBar() {
        topLayout.layoutParams.height = setTopBarSize(68, false)

        val closeButtonParams = closeButton.layoutParams as RelativeLayout.LayoutParams
        closeButtonParams.width = setTopBarSize(16, false)
        closeButtonParams.height = setTopBarSize(26, false)
        closeButtonParams.rightMargin = setTopBarSize(20, false)

        (closeButtonText.layoutParams as RelativeLayout.LayoutParams).rightMargin = setTopBarSize(10, false)
        closeButtonText.textSize = setTopBarSize(28, true).toFloat()

        topLayout.invalidate()
    }

    /**
     * Scales a top bar size by the screen width in dp; returns pixels, or the scaled value itself for text.
     */
    private fun setTopBarSize(size: Int, isText: Boolean): Int {
        // In multi-window mode the app's own window size is used. Otherwise the full real display
        // size is used, so system bars do not shrink the result.
        val displayMetrics: DisplayMetrics = activity.resources.displayMetrics
        val displaySize: Point = if (activity.isInMultiWindowMode) {
            Android.getDisplaySize(activity)
        } else {
            Android.getRealDisplaySize(activity)
        }

        val density = displayMetrics.density
        val widthDp = displaySize.x / density

        // Landscape is width dp greater than height dp, and each orientation has its own
        // breakpoints. For example, 1080x2340 px at density 2.75 is about 393 dp wide in portrait,
        // so the divisor is 1.7777778. A size of 68 then becomes 38.25, floors to 38 dp, and
        // converts to 104.5 px, which rounds to 105. Text size 28 becomes 15.75, which rounds to
        // 16.
        val divisor = if (widthDp > displaySize.y / density) {
            when {
                widthDp >= 1024.0f -> 1.0f
                widthDp >= 768.0f -> 1.25f
                widthDp >= 736.0f -> 1.3043479f
                widthDp >= 640.0f -> 1.5f
                widthDp >= 568.0f -> 1.6901408f
                else -> 2.0f
            }
        } else {
            when {
                widthDp >= 640.0f -> 1.0f
                widthDp >= 600.0f -> 1.0666667f
                widthDp >= 480.0f -> 1.3333334f
                widthDp >= 414.0f -> 1.5458937f
                widthDp >= 360.0f -> 1.7777778f
                else -> 2.0f
            }
        }

        // Pixel sizes are floored to whole dp before conversion, while text values are only
        // rounded. Wider screens get smaller divisors and therefore larger sizes, up to the base
        // value at 1.0.
        val scaled = size / divisor
        return Math.round(
            if (!isText) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, floor(scaled.toDouble()).toInt().toFloat(), displayMetrics)
            else scaled
        )
    }

    /**
     * Shows without optional login data.
     */
    private fun internalShow() {
        internalShow(null)
    }

    /**
     * Reads the lateinit url, so the dialog must have been built with a constructor that takes a
     * URL. When shouldShow is set, the window is revealed right away, before the page loads.
     */
    private fun internalShow(hiveOptionalData: JSONObject?) {
        val currentUrl = url

        loadUrlCI(currentUrl, hiveOptionalData)
        if (shouldShow) showWebView()
    }

    /**
     * Lets other code in the module POST a different URL with the same body as the initial load,
     * without optional login data.
     */
    internal fun loadUrlCI(url: String) {
        loadUrlCI(url, null)
    }

    /**
     * The POST is queued on the web view's handler, so it runs on the UI thread after any pending
     * view work.
     */
    private fun loadUrlCI(url: String, hiveOptionalData: JSONObject?) {
        LoggerImpl.d("loadUrl [$url]")
        webView.post { loadUrlCIWithInfo(url, hiveOptionalData) }
    }

    /**
     * A plain GET, also used to run every javascript: reply to the page. The OAuth token is
     * refreshed first. The load is posted because provider and picture callbacks may not arrive on
     * the UI thread.
     */
    internal fun loadUrl(url: String) {
        LoggerImpl.d("loadUrl [$url]")
        webView.setOauthToken(HiveLifecycle.account.oauthToken)
        webView.post {
            webView.loadUrl(url)
        }
    }

    /**
     * Builds the JSON body in steps: account, cookie and language data; chatbot or additional
     * info; login options; PKCE fields for login and guest bind; payment flags; and event
     * parameters. It then sends the body as the UTF-8 payload of a POST to originalUrl.
     */
    private fun loadUrlCIWithInfo(originalUrl: String, hiveOptionalData: JSONObject?) {
        val infoObject = JSONObject().apply {
            put(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
            put(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            put(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))
            put(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            put(HiveKeys.KEY_is_gpg_emulator, Android.isGPGEmulator())
        }

        additionalInfo?.let { info ->
            if (this.hiveDialogType == SocialHive.HiveDialogType.CHATBOT) {
                // chatbot
                val chatbot = JSONObject().apply {
                    // An empty string is sent as the param value as it is. Any other value must be
                    // JSON object text, because a parse failure would throw out of this posted
                    // runnable.
                    put(HiveKeys.KEY_action, "click_chatbot")
                    if (info.isEmpty())
                        put(HiveKeys.KEY_param, info)
                    else put(HiveKeys.KEY_param, JSONObject(info))
                }

                infoObject.put(HiveKeys.KEY_chatbot, chatbot.toString())
            } else {
                // additional info
                if (info.isNotEmpty())
                    infoObject.put(HiveKeys.KEY_additionalInfo, info)
            }
        }

        // Optional login data is applied only for login page loads. Other URLs ignore it even when
        // show() was given some.
        if (originalUrl.contains(UrlManager.SocialWeb.login)) {
            processHiveOptionalData(infoObject, hiveOptionalData)
        }

        when {
            // Each load makes a fresh verifier and sends only its challenge, using the S256 method
            // from the PKCE standard, so the page's later result can be matched to the verifier
            // held in codeVerifier.
            originalUrl.contains(UrlManager.SocialWeb.login)||originalUrl.contains(UrlManager.SocialWeb.guestBind) -> {
                codeVerifier = Crypto.generateCodeVerifier()
                val codeChallenge = Crypto.generateCodeChallenge(codeVerifier!!)
                with(infoObject) {
                    put(HiveKeys.KEY_client_id, Configuration.primaryClientId)
                    put(HiveKeys.KEY_code_challenge, codeChallenge)
                    put(HiveKeys.KEY_code_challenge_method, "S256")
                }
            }
        }

        // check wechat pay
        val iapV4 = (HiveModuleManager.getHiveModule(HiveIapV4::class.java.name) as? HiveIapV4)?.run {
            // Payment fields are added only when the IAP module is loaded and its selected market
            // is HIVE_LEBI. Otherwise iapV4 is null and the block below is skipped.
            if (getSelectedMarket() == IAPV4.IAPV4Type.HIVE_LEBI)
                this
            else
                null
        }

        iapV4?.let {
            (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi)?.run{
                // When the market module reports this payment option as usable, a Y flag and the
                // module's app id are added to the body.
                if (canUseWechatPay()) {
                    with(infoObject) {
                        put(HiveKeys.KEY_is_wechat, "Y")
                        put(HiveKeys.KEY_wid, wechatAppId)
                    }
                } else null
            }
        }

        // Event 쿼리 파라미터 추가
        (HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement)?.let {
            // The user-engagement module, when loaded, adds its own event fields to the same body
            // before it is sent.
            it.appendEventQueryParameters(infoObject)
        }

        webView.setOauthToken(HiveLifecycle.account.oauthToken)
        // The token is set just before the POST, and the body is the JSON text encoded as UTF-8.
        webView.postUrlCI(originalUrl, infoObject.toString().toByteArray())
    }

    /**
     * Applies the optional login data: the guest login button flag and,
     * if given, the peppermint value as a cookie.
     */
    private fun processHiveOptionalData(url_Info: JSONObject, hiveOptionalData: JSONObject?) {
        // The guest-button flag is stored globally through SocialHiveImpl and then always written
        // as is_show_guest, so a value set by an earlier call still applies when this data has no
        // showGuestLogin key.
        LoggerImpl.i("processHiveOptionalData")
        hiveOptionalData?.let {
            if (it.has("showGuestLogin")) {
                LoggerImpl.i("processHiveOptionalData, find showGuestLogin key")
                val showGuestLogin: Boolean = it.optBoolean("showGuestLogin")
                SocialHiveImpl.setGuestLoginButton(showGuestLogin)
            }

            if (it.has("peppermint")) {
                LoggerImpl.i("processHiveOptionalData, find peppermint key")

                try {
                    val peppermint: String = it.optString("peppermint")
                    // Looks up a nested object under the literal key cookies. If it is missing or
                    // not an object, getJSONObject throws, the exception is logged as a warning,
                    // and the peppermint value is not added.
                    url_Info.getJSONObject("cookies").apply {
                        put("peppermint", peppermint)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("processHiveOptionalData, about needStoredUserIdLogin exception : ${e.message}")
                }
            }
        }

        try {
            url_Info.apply {
                put("is_show_guest", SocialHiveImpl.getGuestLoginButton())
            }
        } catch (e: Exception) {
            LoggerImpl.w("processHiveOptionalData, about is_show_guest exception : ${e.message}")
        }
    }

    internal inner class SocialWebChromeClient : WebChromeClient() {
        /**
         * When fine location is already granted, the origin is allowed and the choice is retained
         * for later prompts. Otherwise the activity asks the user through the permission dialog.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            LoggerImpl.d("onGeolocationPermissionsShowPrompt")
            val check1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            if (check1 == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, true)
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSIONS)
            }
        }
    }

    fun dismiss() {
        // The flag is set before anything else, so a page that finishes during the close cannot
        // call showWebView and reveal the dialog again.
        isDismissing = true
        webView.stopLoading()

        LoggerImpl.d("runCloseCallback")
        // The result is posted rather than delivered inline. Each call to dismiss posts one
        // callback, so closeHandler runs once per call with whatever closeParam holds by then.
        Handler(Looper.getMainLooper()).post { runDismissCallback() }
    }

    fun show() {
        show(null)
    }

    /**
     * The show is posted to the main looper, so it can be called from any thread and runs after
     * the constructor's view setup has settled.
     */
    fun show(hiveOptionalData: JSONObject?) {
        Handler(Looper.getMainLooper()).post { internalShow(hiveOptionalData) }
    }

    /**
     * Goes back one step in the web view's history when it can, and closes the dialog otherwise.
     * It always returns true, so the caller treats the back key as consumed.
     */
    fun onBackPressed(): Boolean {
        if (webView.canGoBackOrForward(-1))
            webView.goBackOrForward(-1)
        else
            this.dismiss()

        return true
    }

    /**
     * Used by the real-name check to launch RealNameCheckActivityLifecycle from the same activity.
     */
    fun getActivity(): Activity{
        return activity
    }

    private fun setTransparentUI(){
        // The top and bottom bars get black backgrounds at alpha 204 out of 255, and the web view
        // is made transparent so the game shows through behind the login page.
        if(isClear){
            LoggerImpl.i("SocialDialog, set alpha (login page)")
            topLayout?.apply {
                setBackgroundColor(Color.BLACK)
                background.alpha = 204
            }
            webView?.setBackgroundColor(Color.TRANSPARENT)
            bottomLayout?.apply{
                setBackgroundColor(Color.BLACK)
                background.alpha = 204
            }
        }else{
            LoggerImpl.i("SocialDialog, set alpha (login page) isClear false")
        }
    }

    private fun setupKeyboardLayoutAdjust() {
        // Returns early when the root view is missing. The listener is added to the root and never
        // removed, so it lives as long as the activity's view tree.
        val rootView: LinearLayout = socialRootView ?: return
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visibleRect = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleRect)

            val rootHeight = rootView.rootView.height
            // The keyboard height is the gap between the window's bottom and the visible frame.
            // For example, a root of 2000 px with a visible bottom of 1200 px gives 800, which is
            // above 15 percent (300 px), so 800 px of padding is applied. A 100 px navigation bar
            // stays under the threshold and gives no padding.
            val keypadHeight = rootHeight - visibleRect.bottom
            if (keypadHeight > rootHeight * 0.15) {
                rootView.setPadding(0, 0, 0, keypadHeight)
            } else {
                rootView.setPadding(0, 0, 0, 0)
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * The page's profile request is answered through putSocialUserData, either with the provider's
     * result or with a -101 error object for unsupported services.
     */
    private fun handleSocialRequestUserProfileScheme(params: JSONObject) {
        LoggerImpl.dL("handleSocialRequestUserProfileScheme [$params]")
        LoggerImpl.dR("handleSocialRequestUserProfileScheme")

        val serviceName = params.optString("service")
        when (serviceName) {
            "facebook" -> {
                val providerType = getSocialV4ProviderType(serviceName)

                providerType?.let {
                    SocialV4ProviderAdapter.getInstance(providerType)?.handleSocialRequestUserProfileScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                        override fun onResult(jsonObject: JSONObject) {
                            val callback = "javascript:window['native'].putSocialUserData(eval($jsonObject))"
                            loadUrl(callback)
                        }
                    })
                } // end of providerType
            }
            "googleplus" -> {
                // The Google sign-in service needs Play services at the configured minimum
                // version. Without them the page gets the same -101 error as an unknown service,
                // instead of a provider call.
                if (!Android.isGooglePlayServicesAvailable(activity, true, Configuration.minGooglePlayServices)) {
                    val dummy = JSONObject()
                    try {
                        dummy.put("service", serviceName)
                        dummy.put("type", "social/request_user_profile")
                        dummy.put("error_code", -101)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val callback = "javascript:window['native'].putSocialUserData(eval($dummy))"
                    loadUrl(callback)
                } else {
                    val providerType = getSocialV4ProviderType(serviceName)

                    providerType?.let {
                        SocialV4ProviderAdapter.getInstance(providerType)?.handleSocialRequestUserProfileScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                            override fun onResult(jsonObject: JSONObject) {
                                val callback = "javascript:window['native'].putSocialUserData(eval($jsonObject))"
                                loadUrl(callback)
                            }
                        })
                    } // end of providerType
                } // end of play store services
            }
            else -> {
                val dummy = JSONObject()
                try {
                    dummy.put("service", serviceName)
                    dummy.put("type", "social/request_user_profile")
                    dummy.put("error_code", -101)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val callback = "javascript:window['native'].putSocialUserData(eval($dummy))"
                loadUrl(callback)
            }
        }
    }

    /**
     * Replies through putSocialUserToken. Services that are not listed, and Play Games without
     * Play services, get a -101 error object.
     */
    private fun handleSocialRequestUserTokenScheme(params: JSONObject) {
        LoggerImpl.dL("handleSocialRequestUserTokenScheme [$params]")
        LoggerImpl.dR("handleSocialRequestUserTokenScheme")

        val serviceName = params.optString("service")

        when (serviceName) {
            "facebook", "googleplus", "huawei", "qq" -> {

                val providerType = getSocialV4ProviderType(serviceName)

                providerType?.let {
                    SocialV4ProviderAdapter.getInstance(providerType)?.handleSocialRequestUserTokenScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                        override fun onResult(jsonObject: JSONObject) {
                            val callback = "javascript:window['native'].putSocialUserToken(eval($jsonObject))"
                            loadUrl(callback)
                        }
                    })
                } // end of providerType
            }
            "xiaomi", "oppo", "vivo" -> {

                // For this group, a successful result (error_code 0) also gets the device id
                // (empty when unknown), the app id and the app version before it is passed to the
                // page.
                val providerType = getSocialV4ProviderType(serviceName)

                providerType?.let {
                    SocialV4ProviderAdapter.getInstance(providerType)?.handleSocialRequestUserTokenScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                        override fun onResult(jsonObject: JSONObject) {
                            if (jsonObject.has("error_code") && jsonObject.optInt("error_code") == 0) {
                                try {
                                    jsonObject.put("did", HiveLifecycle.did ?: "")
                                    jsonObject.put("appid", Configuration.appId)
                                    jsonObject.put("peppermint_version", Android.appVersion)
                                } catch (e: Exception) {
                                    LoggerImpl.w("handleSocialRequestUserTokenScheme exception: ${e.message}")
                                }
                            } // end of params
                            val callback = "javascript:window['native'].putSocialUserToken(eval($jsonObject))"
                            loadUrl(callback)
                        }
                    })
                } // end of providerType
            }
            "googlepgs" -> {
                if (!Android.isGooglePlayServicesAvailable(activity, true, Configuration.minGooglePlayServices)) {
                    // In Fail Case
                    val dummy = JSONObject()
                    try {
                        dummy.put("service", serviceName)
                        dummy.put("type", "social/request_user_token")
                        dummy.put("error_code", -101)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val callback = "javascript:window['native'].putSocialUserToken(eval($dummy))"
                    loadUrl(callback)
                } else {
                    val providerType = getSocialV4ProviderType(serviceName)

                    providerType?.let {
                        SocialV4ProviderAdapter.getInstance(providerType)?.handleSocialRequestUserTokenScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                            override fun onResult(jsonObject: JSONObject) {
                                val callback = "javascript:window['native'].putSocialUserToken(eval($jsonObject))"
                                loadUrl(callback)
                            }
                        })
                    } // end of providerType
                }
            }
            else -> {
                val dummy = JSONObject()
                try {
                    dummy.put("service", serviceName)
                    dummy.put("type", "social/request_user_token")
                    dummy.put("error_code", -101)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val callback = "javascript:window['native'].putSocialUserToken(eval($dummy))"
                loadUrl(callback)
            }
        }
    }

    /**
     * Only two services support friend lists. Every other service name gets a -101 error through
     * putSocialFriendList.
     */
    private fun handleSocialRequestFriendsScheme(params: JSONObject) {
        LoggerImpl.dL("handleSocialRequestFriendsScheme [$params]")
        LoggerImpl.dR("handleSocialRequestFriendsScheme")

        val serviceName = params.optString("service")

        when (serviceName) {
            "facebook", "googleplus" -> {
                val providerType = getSocialV4ProviderType(serviceName)

                providerType?.let {
                    SocialV4ProviderAdapter.getInstance(providerType)?.handleSocialRequestFriendsScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                        override fun onResult(jsonObject: JSONObject) {
                            val callback = "javascript:window['native'].putSocialFriendList(eval($jsonObject))"
                            loadUrl(callback)
                        }
                    })
                } // end of providerType
            }
            else -> {
                val dummy = JSONObject()
                try {
                    dummy.put("service", serviceName)
                    dummy.put("type", "social/request_friends")
                    dummy.put("error_code", -101)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val callback = "javascript:window['native'].putSocialFriendList(eval($dummy))"
                loadUrl(callback)
            }
        }
    }

    /**
     * Listed services log out through their provider adapter. Others get a -101 error through
     * socialLogoutResultCallback.
     */
    private fun handleSocialLogoutScheme(params: JSONObject) {
        LoggerImpl.d("handleSocialLogoutScheme [$params]")
        val serviceName = params.optString("service")

        when (serviceName) {
            in listOf("facebook", "googleplus", "huawei", "qq") -> {
                val providerType = getSocialV4ProviderType(serviceName as String)

                providerType?.let {
                    SocialV4ProviderAdapter.getInstance(providerType)?.handleSocialLogoutScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                        override fun onResult(jsonObject: JSONObject) {
                            val callback = "javascript:window['native'].socialLogoutResultCallback(eval($jsonObject))"
                            loadUrl(callback)
                        }
                    })
                } // end of providerType
            }
            else -> {
                val dummy = JSONObject()
                try {
                    dummy.put("service", serviceName)
                    dummy.put("type", "social/logout")
                    dummy.put("error_code", -101)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val callback = "javascript:window['native'].socialLogoutResultCallback(eval($dummy))"
                loadUrl(callback)
            }
        }
    }

    /**
     * Only two services are asked whether they are authorized. The rest get a -101 error through
     * socialIsAuthorizedResult.
     */
    private fun handleSocialIsAuthorizedScheme(params: JSONObject) {
        LoggerImpl.d("handleSocialIsAuthorizedScheme [$params]")

        val serviceName = params.optString("service")
        when (serviceName) {
            in listOf("facebook", "googleplus") -> {
                val providerType = getSocialV4ProviderType(serviceName as String)

                providerType?.let {
                    SocialV4ProviderAdapter.getInstance(providerType)?.handleSocialIsAuthorizedScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                        override fun onResult(jsonObject: JSONObject) {
                            val callback = "javascript:window['native'].socialIsAuthorizedResult(eval($jsonObject))"
                            loadUrl(callback)
                        }
                    })
                } // end of providerType
            }
            else -> {
                val dummy = JSONObject()
                try {
                    dummy.put("service", serviceName)
                    dummy.put("type", "social/is_authorized")
                    dummy.put("error_code", -101)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val callback = "javascript:window['native'].socialIsAuthorizedResult(eval($dummy))"
                loadUrl(callback)
            }
        }
    }

    // region [Scheme Handles] - funcs

    internal fun handleSocialRequestCheckRealNameScheme(optionJsonData: JSONObject) {

        // Asks the added China provider for a real-name check and turns its result into closeParam
        // values. Success, one provider's special statuses, an empty result or a failure close the
        // dialog. Any other failure opens RealNameCheckActivityLifecycle with the same options.
        LoggerImpl.dL("handleSocialRequestCheckRealNameScheme [$optionJsonData]")
        LoggerImpl.dR("handleSocialRequestCheckRealNameScheme")

        val provider = SocialV4ProviderAdapter.getAddedChinaProvider()

        provider?.let { provider ->
            provider.handleSocialRequestCheckRealName(optionJsonData, object : SocialV4ProviderAdapter.SocialSchemeListener {
                override fun onResult(jsonObject: JSONObject) {
                    // An empty result closes the dialog without touching closeParam.
                    if (jsonObject.length() == 0) {
                        LoggerImpl.d("handleSocialRequestCheckRealNameScheme, result data is empty")
                        dismiss()
                        return
                    } else {
                        LoggerImpl.d("handleSocialRequestCheckRealNameScheme, result data is exist")
                    }

                    try {
                        // getInt throws when error_code is missing or not numeric. The catch below
                        // then closes the dialog.
                        val isError: Int = jsonObject.getInt("error_code")
                        if (isError == 0) {
                            LoggerImpl.d("handleSocialRequestCheckRealNameScheme, success")
                            // closeParam is created only if no earlier handler set it, so
                            // checkRealName is added next to any login data already stored.
                            if (closeParam == null)
                                closeParam = JSONObject()

                            closeParam?.run {
                                put("checkRealName", 1)
                            }
                            dismiss()
                        } else {
                            LoggerImpl.d("handleSocialRequestCheckRealNameScheme, failed")
                            // One provider has two statuses, 4 and 5, that close the dialog with
                            // the status stored in closeParam instead of opening the real-name
                            // screen.
                            if (provider.serviceName == "vivo") { // vivo 정책으로 인한 code별 처리 지정
                                val vivoStatus: Int = jsonObject.optInt("VivoRealNameStatus")
                                if (vivoStatus == 4 || vivoStatus == 5) {
                                    LoggerImpl.d("handleSocialRequestCheckRealNameScheme, failed special case with vivo")
                                    if (closeParam == null)
                                        closeParam = JSONObject()

                                    closeParam?.run {
                                        put("vivoStatusCode", vivoStatus)
                                    }
                                    dismiss()
                                    return
                                }
                            }
                            // The dialog stays open and passes itself and the original options to
                            // the real-name screen.
                            HiveUiActivity.launch(getActivity(), RealNameCheckActivityLifecycle(this@SocialDialog, optionJsonData))
                        }
                    } catch (e: Exception) {
                        LoggerImpl.w("handleSocialRequestCheckRealNameScheme, exception: ${e.message}")
                        dismiss()
                    }

                }
            })
        } ?: run {
            LoggerImpl.d("handleSocialRequestCheckRealNameScheme, provider is null")
            JSONObject().apply {
                try {
                    // Without a provider, this error object replaces closeParam.
                    // runDismissCallback reports it through its non-zero error_code branches.
                    put("error_code", 2003)
                    put("error_msg", "ChinaMarket Check RealName Failed.(socialPlugin error)")
                    put("type", "auth")
                } catch (e: Exception) {
                    LoggerImpl.w("handleSocialRequestCheckRealNameScheme, exception(provider is null): ${e.message}")
                }
                closeParam = this
            }

            dismiss()
        }

    }

    /**
     * The parameters are only logged. The close is reported from whatever closeParam already
     * holds, or as a user cancel when it is null.
     */
    private fun handleCloseScheme(params: JSONObject) {
        LoggerImpl.d("handleCloseScheme params=$params")
        this.dismiss()
    }

    private fun handleCallAppSetting() {
        // Opens this app's details page in system settings as a new task. A start failure is only
        // printed.
        val uri = Uri.parse("package:" + activity.packageName)
        val intent =
                if (uri.toString().isBlank()) Intent(Settings.ACTION_SETTINGS)
                else Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivityCatching(intent) { e ->
            e.printStackTrace()
        }
    }

    private fun handleOpenBrowserScheme(params: JSONObject) {
        LoggerImpl.d("handleOpenBrowserScheme params=$params")

        // Opens the url parameter in any app that handles ACTION_VIEW. If no app handles it, a
        // toast is shown and the dialog stays open.
        val url = params.optString("url", null)
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast("Browser does not exist.")
        }
    }

    private fun handleSendSMSScheme(params: JSONObject) {
        LoggerImpl.d("handleSendSMSScheme params=$params")

        val body = params.optString("body")
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            // Opens an SMS composer with no recipient and the body parameter pre-filled. Without
            // the parameter, optString gives an empty body.
            intent.data = Uri.parse("sms:")
            intent.putExtra("sms_body", body)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast("Application does not exist.")
        }
    }

    private fun handleLaunchAppScheme(params: JSONObject) {
        LoggerImpl.d("handleLaunchAppScheme params=$params")

        val appId = params.optString("appid", null)
        if (appId != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("$appId://")
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val downloadUrl = params.optString("downloadurl", null)
                if (downloadUrl != null) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(downloadUrl)
                        activity.startActivity(intent)
                    } catch (e1: ActivityNotFoundException) {
                        showToast("Application does not exist.")
                    }
                }
            }
        }
    }

    /**
     * Opens download, store and APK links outside the web view and reports whether one was
     * started. A false result lets the page load the URL itself.
     */
    private fun handleLinkDownload(url:String, path:String, params:JSONObject): Boolean{
        var consumed = false

        checkApplicationInstalled("")

        val midx = url.indexOf("link/download?url=")
        if (midx != -1) {
            val downloadUrl:String = url.substring(midx + 18)

            val downloadInterestingLinkCase1 = downloadUrl.contains("m.publisher.example/r?c=")
            val downloadInterestingLinkCase2 = downloadUrl.contains("m.platform.example/link/s")
            val downloadInterestingLinkCase3 = downloadUrl.contains("m.publisher.example/b?")

            // URLs matching the three listed patterns are not opened directly. They fall through
            // to the store and APK check and otherwise load in the page.
            if (!downloadInterestingLinkCase1 && !downloadInterestingLinkCase2 && !downloadInterestingLinkCase3) {
                LoggerImpl.d("handleLinkDownload shouldOverrideUrlLoading downloadURL=$downloadUrl")
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(downloadUrl)
                    activity.startActivity(intent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    showToast("URL does not exist.")
                }
            }
        }

        var idx1 = url.indexOf("play.google.com/store/apps")
        val idx2 = url.indexOf(".apk")

        // A Play Store app URL or any URL containing .apk opens externally. If no activity can
        // open it, a toast is shown and the result stays false.
        if (idx1 != -1 || idx2 != -1) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                activity.startActivity(intent)
                consumed = true
            } catch (e: ActivityNotFoundException) {
                showToast("GooglePlay does not exist.")
            }
        }

        return consumed
    }

    private fun handleGetPictureScheme(params: JSONObject) {
        LoggerImpl.d("handleGetPictureScheme [$params]")

        // Defaults are gallery, a longest side of 500, JPEG and quality 100. A type other than
        // camera or gallery does nothing.
        val type = params.optString("type", "gallery")
        val maxLongSize = params.optInt("maxLongSize", 500)
        val output = params.optString("outputFileType", "JPEG")
        val quality = params.optInt("quality", 100)

        if (type == "camera") {
            HivePicture.getPictureFromCamera(maxLongSize, output, quality, object : HivePicture.HivePictureResultListener {
                override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                    val isData = base64encodeString.isNullOrBlank() == false

                    if (result.isSuccess && isData) {
                        // Only a successful result with non-blank data is passed back. The base64
                        // text is placed inside single quotes in the JavaScript call, and failures
                        // are only logged.
                        val callback = "javascript:window['native'].getPictureCallback('$base64encodeString')"
                        loadUrl(callback)
                    } else {
                        LoggerImpl.d("SocialDialog Fail handleGetPictureScheme \n result: $result isData: $isData")
                    }
                }
            })

        } else if (type == "gallery") {
            HivePicture.getPictureFromGallery(maxLongSize, output, quality, object : HivePicture.HivePictureResultListener {
                override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                    val isData = base64encodeString.isNullOrBlank() == false

                    if (result.isSuccess && isData) {
                        val callback = "javascript:window['native'].getPictureCallback('$base64encodeString')"
                        loadUrl(callback)
                    } else {
                        LoggerImpl.d("SocialDialog Fail handleGetPictureScheme \n result: $result isData: $isData")
                    }
                }
            })
        }
    }

    /**
     * Stores the page's parameters as the close result and closes the dialog. isDismissing is set
     * at once, so the login page cannot be revealed in the meantime.
     */
    private fun handleLoginScheme(params: JSONObject) {
        LoggerImpl.d("handleLoginScheme [${params.keys().asSequence().toList()}]")

        closeParam = params
        this.checkServerToast(params)
        WebView.setWebContentsDebuggingEnabled(false)

        val errorCode = params.optString("error_code", "0")
        val uid = params.optString("uid")
        val sessionKey = params.optString("sessionkey")
        val peppermint = params.optString("peppermint")
        val authorizationCode = params.optString("authorization_code")

        // params and closeParam are the same object, so removing the authorization code here
        // removes it from the result that closeHandler receives.
        closeParam?.run { remove(SocialKeys.AUTHORIZATION_CODE) }
        isDismissing = true

        // The close is launched from a background coroutine and then moved back to the UI thread,
        // so dismiss runs after this navigation callback returns.
        CoroutineBuilders.launch(CoroutineScopeFactory.create(CoroutineDispatchers.background)) {
                    activity.runOnUiThread { dismiss() }
        }
    }

    /**
     * Stores the logout parameters as the result and runs SocialHiveImpl's logout processing
     * before closing, so that work finishes before the close callback is posted.
     */
    private fun handleLogoutScheme(params: JSONObject) {
        LoggerImpl.d("handleLogoutScheme [$params]")
        closeParam = params
        SocialHiveImpl.processLogoutData()
        this.dismiss()
    }

    private fun handleGuestRequestLoginScheme(params: JSONObject) {
        LoggerImpl.d("handleGuestRequestLoginScheme [$params]")

        closeParam = params
        // closeParam is the same object, so the closeHandler payload carries needGuestLogin as
        // true.
        params.put("needGuestLogin", true)
        this.dismiss()
    }

    private fun handleGuestAcquireUidScheme(params: JSONObject) {
        LoggerImpl.d("handleGuestAcquireUidScheme [$params]")
        closeParam = params
        WebView.setWebContentsDebuggingEnabled(false)

        // With redirect_uri, the dialog stays open and loads that path on the social server.
        // Without it, cookies are synced and the dialog closes with these parameters as the
        // result.
        val redirectUri: String? = params.optString("redirect_uri", null)
        if (redirectUri != null) {
            val url: String = UrlManager.SocialWeb.server + "/" + redirectUri
            LoggerImpl.d("SOCIAL_URL_TEST", url)

            this.loadUrl(url)
        } else {
            CookieSyncManager.getInstance().sync()
            this.dismiss()
        }
    }

    /**
     * Stores the parameters as the result and marks the dialog as closing. The close goes through
     * a coroutine only when uid, did and sessionkey are all present; otherwise the dialog closes
     * at once with the same closeParam.
     */
    private fun handleGuestBindScheme(params: JSONObject) {
        LoggerImpl.d("handleGuestBindScheme [${params.keys().asSequence().toList()}]")

        closeParam = params
        WebView.setWebContentsDebuggingEnabled(false)

        val errorCode = params.optString("error_code", "0")
        isDismissing = true

        if (params.has("uid") && params.has("did") && params.has("sessionkey"))
        {
            val uid: String = params.optString("uid")
            val did: String = params.optString("did")
            val sessionKey: String = params.optString("sessionkey")
            val peppermint: String = params.optString("peppermint")
            val authorizationCode = params.optString("authorization_code")

            closeParam?.run { remove(SocialKeys.AUTHORIZATION_CODE) }
            CoroutineBuilders.launch(CoroutineScopeFactory.create(CoroutineDispatchers.background)) {
                        activity.runOnUiThread { dismiss() }
            }

        } else {
            this.dismiss()
        }
    }
    // endregion
}
