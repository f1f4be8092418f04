package com.galvivo.auth

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.putCI
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.adultconfirm.AdultCheck
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.iapv2.IAPV2Adapter
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.webview.HiveWebViewClient

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Full-screen dialog whose content view is only built inside show() after the server asks for
 * verification; before that it has no content.
 */
class AdultConfirmDialog : Dialog {

    /**
     * Set on the main thread inside show() for the "Y" case; onKeyDown and onPageFinished read it,
     * and back-key handling does nothing while it is null.
     */
    private var mWebView: WebView? = null
    /**
     * Lazy so the view is created with the dialog's context only when createBaseView or
     * onPageFinished first touches it.
     */
    private val mBackButton: ImageView by lazy { ImageView(context) }
    private val mCloseButton: ImageView by lazy { ImageView(context) }

    /**
     * Filled by schemeEvent from the page's result link and read by the dismiss listener; "Y"
     * means success, and any other value, including null when the user closes early, is reported
     * as cancelled.
     */
    private var queryParameterResult: String? = null
    private var queryParameterResultMsg: String? = null
    /**
     * Holds UNKNOWN until the server answer is handled; show() uses UNKNOWN to mean "display the
     * dialog" and any other code to mean "report now".
     */
    private var result: ResultAPI =
        ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.CommonUnknown, "")
    /**
     * When null, show() posts the current account's vid and access token; otherwise it posts this
     * player's id and token.
     */
    private var playerInfo: AuthV4.PlayerInfo? = null
    /**
     * Stays null if the constructor got no listener, and every callback uses ?. so the flow then
     * runs with no report.
     */
    private var listener: Auth.AuthAdultConfirmListener? = null

    /**
     * AdultConfirmDialog 생성자
     *
     * @param context       context
     * @param listener      listener
     */
    constructor(context: Context, listener: Auth.AuthAdultConfirmListener?) : super(
        context,
        android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
    ) {
        LoggerImpl.d("[AdultConfirm] create")
        // On a null listener the constructor stops early, leaving listener null; the dialog can
        // still be shown, but no result is delivered.
        if (listener == null) {
            LoggerImpl.w("[AdultConfirm] show - listener is null")
            return
        }
        // Explicitly null so show() falls back to the logged-in account's credentials for the web
        // page POST.
        playerInfo = null
        this.listener = listener
    }

    /**
     * AdultConfirmDialog 생성자
     *
     * @param context       context
     * @param playerInfo    playerInfo
     * @param listener      listener
     */
    constructor(context: Context, playerInfo: AuthV4.PlayerInfo, listener: Auth.AuthAdultConfirmListener?) : super(
        context,
        android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
    ) {
        LoggerImpl.d("[AdultConfirm] create")
        // As in the other constructor, a null listener leaves both playerInfo and listener unset.
        if (listener == null) {
            LoggerImpl.w(null, "[AdultConfirm] show - listener is null")
            return
        }
        this.playerInfo = playerInfo
        this.listener = listener
    }

    /**
     * Turns every pixel pure black or white and raises its opacity; used on the close icon before
     * it goes on the black button bar.
     */
    private fun convertBlackNWhite(bitmap: Bitmap): Bitmap {
        // A mutable bitmap is changed in place and returned; an immutable one is first copied as
        // ARGB_8888 so setPixel can work.
        val returnBitmap: Bitmap = if (bitmap.isMutable) {
            bitmap
        } else {
            bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        val width: Int = bitmap.width
        val height: Int = bitmap.height
        for (x in 0 until width) {
            for (y in 0 until height) {
                val pixel: Int = returnBitmap.getPixel(x, y)
                val alpha: Int = Color.alpha(pixel)
                val red: Int = Color.red(pixel)
                val green: Int = Color.green(pixel)
                val blue: Int = Color.blue(pixel)

                //monochrome
                val gray: Int = (red * 0.2999 + green * 0.587 + blue * 0.114).toInt()
                val mono: Int

                // Threshold at 128: the 124 from the example becomes 0 (black), while any gray of
                // 129 or more becomes 255 (white).
                mono = if (gray > 128) {
                    255
                } else {
                    0
                }
                // Adds 200 to alpha and caps at 255, so alpha 30 becomes 230 and alpha 100 becomes
                // 255; nearly transparent pixels become mostly opaque.
                val grayAlpha: Int = if ((alpha + 200) > 255) {
                    255
                } else {
                    alpha + 200
                }

                // Change bitmap
                returnBitmap.setPixel(x, y, Color.argb(grayAlpha, mono, mono, mono))
            }
        }
        return returnBitmap
    }

    /**
     * Builds a vertical layout with a black row of two equal-weight buttons (back, close) on top
     * and the WebView below it.
     */
    private fun createBaseView(
        context: Context,
        webView: WebView?,
        backImg: Bitmap,
        closeImg: Bitmap
    ): View {

        /** 버튼 배경, webview 배경 */
        val baseView = LinearLayout(context)
        baseView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        baseView.orientation = LinearLayout.VERTICAL
        baseView.gravity = Gravity.TOP

        /** 버튼 영역 */
        val hlayout = LinearLayout(context)
        hlayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        hlayout.setBackgroundColor(Color.BLACK)
        hlayout.orientation = LinearLayout.HORIZONTAL
        hlayout.gravity = Gravity.CENTER
        /** 버튼-뒤로가기 */
        val backParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        )
        mBackButton.layoutParams = backParams
        mBackButton.setImageBitmap(backImg)
        // Back only navigates inside the page history; unlike the hardware back key, it never
        // closes the dialog.
        mBackButton.setTouchEffect {
            if (null != webView && webView.canGoBack()) {
                webView.goBack()
            }
        }

        /** 버튼-닫기 */
        val closeParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        )
        mCloseButton.layoutParams = closeParams
        mCloseButton.setImageBitmap(closeImg)

        // Closing fires the dismiss listener from show(), which reports cancel unless the page
        // already sent result=Y.
        mCloseButton.setTouchEffect {
            dismiss()
        }

        hlayout.addView(mBackButton)
        hlayout.addView(mCloseButton)

        baseView.addView(hlayout)

        /** 웹뷰 태그 설정 */
        baseView.addView(webView)

        return baseView
    }

    /**
     * Creates the WebView with JavaScript on and caching off, attaches the clients, and
     * immediately starts loading so the page is loading before the dialog appears.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(
        context: Context,
        strURL: String,
        postString: String
    ): WebView {
        var postData: ByteArray? = null
        val webView = WebView(context)
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // A scale of 0 leaves the initial zoom to the WebView, which works with the overview and
        // wide-viewport settings below.
        webView.setInitialScale(0)
        webView.setPadding(0, 0, 0, 0)
        webView.settings.apply {
            loadWithOverviewMode = true
            builtInZoomControls = true
            useWideViewPort = true
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        webView.apply {
            webViewClient = WebViewCallBack(context)
            // Renders JavaScript alert() as a native non-cancelable AlertDialog; result.confirm()
            // on OK lets the page's script continue.
            webChromeClient = object : WebChromeClient() {
                override fun onJsAlert(
                    view: WebView,
                    url: String,
                    message: String,
                    result: JsResult
                ): Boolean {
                    LoggerImpl.d(null, "[AdultConfirm] onJsAlert: $message")
                    // we handle alert internally here
                    AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }.setCancelable(false)
                        .create().show()
                    // Returning true tells the WebView the alert is handled, so it shows no dialog
                    // of its own.
                    return true
                }
            }
        }
        try {
            postData = postString.toByteArray(Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            LoggerImpl.w(null, "[AdultConfirm] showWebView error: $e")
        }
        // The JSON body is POSTed to the URL as UTF-8 bytes; loadUrl with a plain GET is the path
        // taken when no bytes were produced.
        postData?.run {
            webView.postUrl(strURL, this)
        } ?: run {
            webView.loadUrl(strURL)
        }
        return webView
    }

    /**
     * Inner class so it can write the result fields, dismiss the dialog and update mBackButton
     * during page events.
     */
    inner class WebViewCallBack(var context: Context): HiveWebViewClient() {
        /**
         * One progress dialog per client, created on first page start; cancelable so the user can
         * hide it while a page loads.
         */
        private val webProgressDialog: ProgressDialog by lazy {
            ProgressDialog(context).apply {
                setMessage("loading...")
                setCancelable(true)
            }
        }

        /**
         * Fires for each navigation, including redirects, so the progress dialog is shown again
         * for every page the flow visits.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d(null, "[AdultConfirm] onPageStarted url : $url")
            webProgressDialog.let {
                // Posted to the main looper because showing a dialog must happen on the UI thread.
                Handler(Looper.getMainLooper()).post {
                    it.show()
                }
            }
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Hides the progress dialog and syncs the back button with history: enabled and untinted
         * when mWebView can go back, otherwise disabled and tinted dark gray.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d("[AdultConfirm] onPageFinished url: $url")
            if (webProgressDialog.isShowing)
                webProgressDialog.dismiss()
            // Checks mWebView rather than the view argument; both refer to the same WebView in
            // this dialog.
            if (mWebView?.canGoBack() == true) {
                mBackButton.apply {
                    isEnabled = true
                    drawable.clearColorFilter()
                }
            } else {
                mBackButton.apply {
                    isEnabled = false
                    drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP)
                }
            }//end if
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d("[AdultConfirm] schemeEvent")
            try {
                val url = Uri.parse(scheme.url)
                if (url.scheme == "c2s" && url.host == "adultAuthResult") {
                    queryParameterResult = url.getQueryParameter("result")
                    queryParameterResultMsg = url.getQueryParameter("result_msg")
                    LoggerImpl.d( "[AdultConfirm] queryParameterResult : ${queryParameterResult ?: "null"}")
                    LoggerImpl.d( "[AdultConfirm] queryParameterResultMsg : ${queryParameterResultMsg ?: "null"}")

                    // Closing the dialog runs the dismiss listener, which turns the stored values
                    // into the reported result; returns true for this link, false for any other
                    // link or on a parse error.
                    dismiss()
                    return true
                }
            } catch (e: Exception) {
                LoggerImpl.w("[AdultConfirm] schemeEvent error: $e")
            }
            return false
        }

        /**
         * Load errors only hide the progress dialog; the page stays open and the user can still go
         * back or close.
         */
        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.w( "[AdultConfirm] receivedErrorEvent errorCode: $errorCode, $description, failingUrl: $failingUrl")
            if (webProgressDialog.isShowing){
                webProgressDialog.dismiss()
            }
        }

        override fun onLoadResource(view: WebView, url: String) {
            LoggerImpl.d( "[AdultConfirm] onLoadResource url : $url")
            super.onLoadResource(view, url)
        }

        /**
         * Hides the progress dialog before handing the SSL error to the parent client, which
         * decides whether loading goes on.
         */
        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            LoggerImpl.d( "[AdultConfirm] onReceivedSslError errorCode: ${error.primaryError}, failingUrl: ${error.url}")
            if (webProgressDialog.isShowing)
                webProgressDialog.dismiss()
            super.onReceivedSslError(view, handler, error)
        }

        /**
         * Called on API 23 and up, where WebResourceRequest.isForMainFrame is available.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            // Only a failed main page hides the progress dialog; errors on images or scripts
            // inside the page leave it shown.
            if(request.isForMainFrame){
                LoggerImpl.d( "[AdultConfirm] onReceivedHttpError statusCode: ${errorResponse.statusCode}, failingUrl: ${request.url}")
                if (webProgressDialog.isShowing)
                    webProgressDialog.dismiss()
            }
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    /**
     * Hardware back steps through the page history first and closes the dialog when no history is
     * left, which reports the result through the dismiss listener.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            LoggerImpl.d("[AdultConfirm] onKeyDown: ACTION_DOWN")
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // While no WebView exists yet the back press is still consumed, so the dialog
                    // does not close this way before its content is set.
                    if (mWebView != null) {
                        if (mWebView!!.canGoBack()) {
                            mWebView!!.goBack()
                        } else {
                            dismiss()
                        }
                    }
                    // Returning true stops the default Dialog back handling, which would otherwise
                    // close the dialog even when there is history.
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each time the window regains focus, Util's system UI visibility listener is attached to the
     * decor view again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            Util.setOnSystemUiVisibilityChangeListener(window?.decorView)
        }
    }

    /**
     * Overrides show(): instead of showing at once, sends adult_auth_check, and only displays the
     * dialog when the server asks for verification.
     */
    override fun show() {
        // The request type is AdultCheck, created by reflection through the factory lambda.
        val requestProtocol = Protocol { AdultCheck::class.java.newInstance() }
        requestProtocol.apply {
            setParam(HiveKeys.KEY_api, "adult_auth_check")
            // A missing IAP adapter counts as market 0, and market 0 is sent as JSON null rather
            // than 0.
            val selectedMarket = IAPV2Adapter.getInstance()?.getSelectedMarket() ?: 0
            // The request also carries app, device, country, vid/uid with their session tokens and
            // server id.
            setParam(HiveKeys.KEY_market_id, if (selectedMarket == 0) JSONObject.NULL else selectedMarket)
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_appversion, Android.appVersion)
            setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthKeys.DID))
            setParam(HiveKeys.KEY_country, Android.country)
            setParam(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
            setParam(HiveKeys.KEY_uid, Property.INSTANCE.getValue(SocialKeys.UID))
            setParam(HiveKeys.KEY_vid_sessionkey, HiveLifecycle.account.accessToken)
            setParam(HiveKeys.KEY_uid_sessionkey, Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN))
            setParam(HiveKeys.KEY_world, ConfigurationImpl.serverId)
            // The callback decides the outcome in result, then posts one final step that either
            // reports or shows the dialog.
            request{
                // Reset on each response, so a result left over from an earlier show() cannot skip
                // the UNKNOWN check below.
                result = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.CommonUnknown, "")
                if (it.response.isSuccess){
                    val responseResult = it.response.adultCheckResult
                    val responseResultMsg = it.response.adultCheckResultMsg
                    val contentObject = it.response.contentJSONObject
                    val url = contentObject.optString("auth_url")

                    // A successful HTTP response with a null or blank adult-check value is
                    // reported as an invalid server response.
                    if (responseResult == null || responseResult.isBlank()) {
                        LoggerImpl.w("[AdultConfirm] httpClientResponse error")
                        result = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.AuthInvalidServerResponse,
                            "httpClientResponse error : responseResult is null"
                        )
                    }else{
                        // Uppercased with Locale.US so "y" and "n" match; "Y" starts web
                        // verification, "N" skips it, anything else is a server failure with the
                        // server's message.
                        when (responseResult.uppercase(Locale.US)) {
                            "Y" -> {
                                LoggerImpl.w("[AdultConfirm] responseResult success")
                                val bitmapLeftArrow =
                                    BitmapFactory.decodeResource(
                                        context.resources,
                                        android.R.drawable.ic_media_rew
                                    )
                                val bitmapClose =
                                    BitmapFactory.decodeResource(
                                        context.resources,
                                        android.R.drawable.ic_menu_close_clear_cancel
                                    )
                                // The system close icon becomes monochrome with raised alpha; the
                                // rewind icon is used for back as is.
                                val blackNwhiteClose = convertBlackNWhite(bitmapClose)
                                val postObj = JSONObject().putCI()
                                try {
                                    val vid: String
                                    val vid_sessionkey: String
                                    // Copied into a local so the null check and the reads below
                                    // use one consistent value.
                                    val info = playerInfo
                                    if(info == null){
                                        vid = HiveLifecycle.account.vid ?: ""
                                        vid_sessionkey = HiveLifecycle.account.accessToken ?: ""
                                    }else{
                                        vid = info.playerId.toString()
                                        vid_sessionkey = info.playerToken
                                    }
                                    postObj.apply {
                                        put("appid", ConfigurationImpl.appId)
                                        put(
                                            "vid",
                                            vid
                                        )
                                        put(
                                            "vid_sessionkey",
                                            vid_sessionkey
                                        )
                                    }
                                } catch (e: JSONException) {
                                    // If building the POST body fails, INVALID_SESSION is reported
                                    // right away and the dialog never shows.
                                    LoggerImpl.w(null, "[AdultConfirm] show - invalid user.")
                                    result = ResultAPI(
                                        ResultAPI.INVALID_SESSION,
                                        ResultAPI.Code.AuthInvalidUser,
                                        "[AdultConfirm] invalid user."
                                    )
                                    Handler(Looper.getMainLooper()).post {
                                        listener?.onAuthAdultConfirm(result)
                                    }
                                    // Leaves the callback, so the final post below is skipped and
                                    // the listener is called only once.
                                    return@request
                                }
                                // Set before the dialog is shown, so every close path (close
                                // button, back key, result link) ends up here.
                                setOnDismissListener {
                                    Handler(Looper.getMainLooper()).post {
                                        if (TextUtils.equals(
                                                "Y",
                                                queryParameterResult
                                            )
                                        ) {
                                            LoggerImpl.d(null, "[AdultConfirm] authorization success")
                                            // An empty message from the page is replaced with a
                                            // default, for example result=Y with no result_msg
                                            // gives "authorization success".
                                            if (TextUtils.isEmpty(queryParameterResultMsg)) {
                                                queryParameterResultMsg = "authorization success"
                                            }
                                            result = ResultAPI(
                                                ResultAPI.SUCCESS,
                                                ResultAPI.Code.Success,
                                                queryParameterResultMsg
                                            )
                                        } else {
                                            LoggerImpl.d(null, "[AdultConfirm] authorization failed")
                                            // Any result other than "Y", including a close before
                                            // the page sent anything, is reported as a user
                                            // cancel.
                                            if (TextUtils.isEmpty(queryParameterResultMsg)) {
                                                queryParameterResultMsg = "user canceled"
                                            }
                                            result = ResultAPI(
                                                ResultAPI.CANCELED,
                                                ResultAPI.Code.AuthUserCanceled,
                                                queryParameterResultMsg
                                            )
                                        }
                                        // Called on the main thread, since the whole listener body
                                        // runs in a posted block.
                                        listener?.onAuthAdultConfirm(result)
                                        // Cleared after reporting, so a later dismissal or a new
                                        // show() does not reuse this outcome.
                                        queryParameterResult = null
                                        queryParameterResultMsg = null
                                    }
                                }
                                // Posted before the final show step below; both go to the main
                                // looper in order, so the content view is set before super.show()
                                // runs.
                                Handler(Looper.getMainLooper()).post {
                                    mWebView =
                                        createWebView(context, url, postObj.toString())
                                    setContentView(
                                        createBaseView(
                                            context,
                                            mWebView,
                                            bitmapLeftArrow,
                                            blackNwhiteClose
                                        )
                                    )
                                }
                            }
                            "N" -> {
                                // The server reports that no verification is needed; this counts
                                // as success and the listener gets it without the dialog
                                // appearing.
                                LoggerImpl.d(null, "[AdultConfirm] onRequestNetworkTaskListener skip")
                                result = ResultAPI(
                                    ResultAPI.SUCCESS,
                                    ResultAPI.Code.Success,
                                    "adult confirm skip"
                                )
                            }
                            else -> {
                                // Any value other than Y or N is reported as a failed response,
                                // using the server's own message text.
                                LoggerImpl.w(null, "[AdultConfirm] onRequestNetworkTaskListener failed")
                                result = ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthServerResponseNotSuccessful,
                                    responseResultMsg
                                )
                            }
                        }
                    }//end if
                }else{
                    // A failed request is reported as a network error, and nothing is shown.
                    LoggerImpl.w(null, "[AdultConfirm] onRequestNetworkTaskListener network error")
                    result = ResultAPI(
                        ResultAPI.NETWORK,
                        ResultAPI.Code.AuthNetworkErrorRequestAdultConfirm,
                        "[AdultConfirm] onRequestNetworkTaskListener network error"
                    )

                }//end if
                // Runs on the main thread because both the listener and super.show() touch the UI.
                Handler(Looper.getMainLooper()).post {
                    // Only the "Y" path leaves result at UNKNOWN, so only then is the dialog
                    // shown; every other outcome is delivered to the listener here.
                    if (result.errorCode != ResultAPI.UNKNOWN) {
                        listener?.onAuthAdultConfirm(result)
                    } else {
                        super.show()
                    }
                }
            }
        }//end requestProtocol.apply
    }
}
