/*
 * Shows a full-screen dialog that hosts a web view for a payment page or a store page, and hands a
 * result URL back through `listener` when the dialog closes. The constructor picks the layout from
 * `actionType`. Payment gets a bare web view that cannot be cancelled; the store gets a back/close
 * toolbar above the web view. `show()` loads the page, either as a POST, a GET, or a local payment
 * HTML page, then shows the dialog on the UI thread. `WebViewCallBack` drives the progress dialog,
 * the ten-second payment fallback and the back-button state, while `IapSchemeHandler` intercepts
 * custom-scheme URLs; the dismiss listener reports the `scheme` field whatever it holds at that
 * moment.
 */
package com.galvivo.iapv4

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.webview.HiveSchemeHandler

import java.io.UnsupportedEncodingException

import org.json.JSONException
import org.json.JSONObject

class IapWebViewDialog(
    val activity: Activity,
    val actionType: ACTION_TYPE,
    val url: String,
    val postString: String,
    val listener: (String?) -> Unit
) {
    /**
     * ACTION_PAYMENT means no toolbar, not cancellable, and falls back to local HTML on timeout or
     * error; ACTION_LEBISTORE adds back/close buttons and can be cancelled.
     */
    enum class ACTION_TYPE {
        ACTION_PAYMENT,
        ACTION_LEBISTORE
    }

    /**
     * Set in init for both action types before anything else reads it; `show`, `IAPDialog` and
     * `WebViewCallBack` all use it.
     */
    internal lateinit var mWebView: HiveWebView

    internal val iapDialog = IAPDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)

    /**
     * Stays null unless the scheme handler records a marketSelectResult URL; read only by the
     * dismiss listener.
     */
    private var scheme: String? = null
    /**
     * Main-looper handler that runs the page-load timeout callbacks posted in `onPageStarted`.
     */
    internal val mHandler = Handler(activity.mainLooper)
    internal val loadingText = Resource.getString("hive_iapv4_dialog_loading") ?: "Loading..."

    /**
     * Decides both `Dialog.setCancelable` and whether `onBackPressed` dismisses when the web view
     * has no history.
     */
    internal var isCancelable = true

    /**
     * Both buttons are set only by `createBaseView`, so they stay null in payment mode, and
     * `onPageFinished` then skips the button update.
     */
    internal var mCloseButton: ImageView? = null
    internal var mBackButton: ImageView? = null

    init {
        when (actionType) {
            ACTION_TYPE.ACTION_PAYMENT -> {
                isCancelable = false
                mWebView = createWebView()
                iapDialog.setContentView(mWebView)
            }
            ACTION_TYPE.ACTION_LEBISTORE -> {
                isCancelable = true
                mWebView = createWebView()
                // Both icons come from framework drawables; only the close icon is recoloured,
                // while the back icon is used as decoded.
                val srcBackButton = BitmapFactory.decodeResource(activity.resources, android.R.drawable.ic_media_rew)
                val srcCloseButton = BitmapFactory.decodeResource(activity.resources, android.R.drawable.ic_menu_close_clear_cancel)

                val backButton = srcBackButton
                val closeButton = convertBlackNWhite(srcCloseButton)

                iapDialog.setContentView(createBaseView(activity, mWebView, backButton, closeButton))
            }
            else -> iapDialog.dismiss()
        }
        // Called after the `when` so it uses the flag value that the chosen branch set.
        iapDialog.setCancelable(isCancelable)
        // Every dismissal path (close button, back press, marketSelectResult, external
        // `dismiss()`) ends here, so the caller always learns the outcome through `listener`.
        iapDialog.setOnDismissListener { listener(scheme) }
    }

    /**
     * Thresholds each pixel to pure black or white and raises its opacity. Example: a pixel with
     * r=g=b=200 gives gray 200 (>128), so it turns white; alpha 100 becomes min(300, 255)=255, and
     * a fully transparent pixel becomes alpha 200.
     */
    private fun convertBlackNWhite(srcButton: Bitmap): Bitmap {
        // `setPixel` needs a mutable bitmap, so an immutable decode is first copied as mutable
        // ARGB_8888.
        val convertButton = if (srcButton.isMutable) srcButton else srcButton.copy(Bitmap.Config.ARGB_8888, true)

        val width = srcButton.width
        val height = srcButton.height

        for (x in 0 until width) {
            for (y in 0 until height) {
                val pixel = convertButton.getPixel(x, y)

                val a = Color.alpha(pixel)
                val r = Color.red(pixel)
                val g = Color.green(pixel)
                val b = Color.blue(pixel)
                val gray = (0.2999 * r + 0.587 * g + 0.114 * b).toInt()

                // Luminance above 128 maps to white (255), otherwise to black (0).
                val n = if (gray > 128) 255 else 0
                // Adds 200 to alpha and caps it at 255, so even transparent areas end up mostly
                // opaque.
                convertButton.setPixel(x, y, Color.argb(if ((a + 200) > 255) 255 else (a + 200), n, n, n))
            }
        }
        return convertButton
    }

    /**
     * Builds a vertical column with a horizontal toolbar row on top and the web view filling the
     * rest; it also stores the two buttons in the fields that `onPageFinished` updates.
     */
    private fun createBaseView(context: Context, webView: WebView, backImg: Bitmap, closeImg: Bitmap): View {
        val base = LinearLayout(context)
        base.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        base.orientation = LinearLayout.VERTICAL
        base.gravity = Gravity.TOP

        val menuView = LinearLayout(context)
        menuView.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        menuView.orientation = LinearLayout.HORIZONTAL
        menuView.gravity = Gravity.CENTER

        val backButton = ImageView(context)
        // Both buttons use weight 1, so they split the toolbar width in half.
        backButton.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1f))
        backButton.setImageBitmap(backImg)
        backButton.setTouchEffect {
            // Without history the tap does nothing; `onPageFinished` also disables and greys the
            // button in that case.
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }
        mBackButton = backButton

        val closeButton = ImageView(context)
        closeButton.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1f))
        closeButton.setImageBitmap(closeImg)
        closeButton.setTouchEffect {
            // Closing goes through the dialog's dismiss listener, so `listener` still fires,
            // usually with a null scheme.
            iapDialog.dismiss()
        }
        mCloseButton = closeButton

        menuView.addView(mBackButton)
        menuView.addView(mCloseButton)
        base.addView(menuView)
        base.addView(webView)

        return base
    }

    private fun createWebView(): HiveWebView {
        val mWebView = HiveWebView(activity).apply {
            // Hive 테마 사용 안함.
            requestOptions.supportHiveTheme = false

            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Scale 0 leaves the initial zoom to the WebView's default behaviour.
            setInitialScale(0)
            setPadding(0, 0, 0, 0)
            webViewClient = WebViewCallBack()
            settings.builtInZoomControls = true
            settings.javaScriptEnabled = true
            // Pages are always fetched fresh instead of being served from the HTTP cache.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE

            webChromeClient = object : WebChromeClient() {
                // Replaces JavaScript alerts with a native dialog that cannot be cancelled; the
                // page stays blocked until OK calls `result.confirm()`, and returning true marks
                // the alert as handled.
                override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                    AlertDialog.Builder(activity)
                        .setTitle("AlertDialog")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
                        .setCancelable(false)
                        .create()
                        .show()
                    return true
                }
            }
        }
        return mWebView
    }

    /**
     * Full-screen dialog whose back key walks the web view's history before closing.
     */
    inner class IAPDialog(context: Context, theme: Int) : Dialog(context, theme) {

        @SuppressLint("NewApi")
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            super.onWindowFocusChanged(hasFocus)
            if (hasFocus) {
                // Hides the system bars again whenever focus comes back, for example after the
                // alert or progress dialog closes.
                Util.hideSystemUI(window)
            }
        }

        /**
         * With no history, payment mode (not cancellable) makes both `dismiss()` and the base
         * handler do nothing, so back leaves the dialog open; store mode closes it.
         */
        override fun onBackPressed() {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                if (isCancelable) {
                    dismiss()
                }
                super.onBackPressed()
            }
        }
    }

    /**
     * Catches custom-scheme navigations from the web view; returning true marks a URL as consumed,
     * and false passes it on.
     */
    inner class IapSchemeHandler : HiveSchemeHandler() {

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog schemeEvent url : $scheme")
            try {
                when {
                    "c2s" == scheme.scheme && "marketSelectResult" == scheme.host -> {
                        // The URL must be stored before `dismiss()`, because the dismiss listener
                        // reads `scheme` right away.
                        this@IapWebViewDialog.scheme = scheme.url
                        iapDialog.dismiss()
                        return true
                    }
                    "gcp" == scheme.scheme && "purchaseRequest" == scheme.host -> {
                        // 위챗 H5 지불 처리
                        val lebi = HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi
                        // Without the module the URL is still reported as handled, so nothing else
                        // processes it.
                        if (lebi == null) {
                            LoggerImpl.e("MarketLebi Library Missing.")
                            return true
                        }

                        // The cancel, fail and success callbacks all go to `sendResults`, which
                        // posts the outcome back to the page.
                        lebi.purchaseLebiOnWechat(activity, Uri.parse(scheme.url), object : MarketLebi.OnWXPayListener {
                            override fun onPurchaseCancel(json: JSONObject?) {
                                sendResults(json)
                            }

                            override fun onPurchaseFail(json: JSONObject?) {
                                sendResults(json)
                            }

                            override fun onPurchaseSuccess(json: JSONObject?) {
                                sendResults(json)
                            }

                            // Builds a form body. For example, appId "a", orderId "1", isSvc "Y"
                            // and no errCode give "wid=a&orderid=1&isSvc=Y&errCode=", because
                            // `optString` yields an empty string for a missing key.
                            fun sendResults(json: JSONObject?) {
                                try {
                                    if (json == null) {
                                        // A null result is sent to the same JSONException catch as
                                        // a missing required key, so nothing is posted.
                                        throw JSONException("json data is null")
                                    }
                                    val data = "wid=" + json.getString("appId") +
                                        "&orderid=" + json.getString("orderId") +
                                        "&isSvc=" + json.getString("isSvc") +
                                        "&errCode=" + json.optString("errCode") // 오류코드

                                    val uri = Uri.parse(UrlManager.LebiWeb.charge)
                                    // Keeps only the scheme and host of the charge URL and
                                    // attaches a fixed callback path.
                                    val url = uri.scheme + "://" + uri.host + "/cn/cash/wechatpay/callBack.jsp"
                                    try {
                                        view.postUrl(url, data.toByteArray())
                                    } catch (exception: UnsupportedEncodingException) {
                                        exception.printStackTrace()
                                    }
                                } catch (exception: JSONException) {
                                    exception.printStackTrace()
                                }
                            }
                        })
                        return true
                    }
                    else -> {
                        // A URL that contains any block-list entry as a substring is reported as
                        // handled.
                        val lebi = HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi
                        if (lebi != null) {
                            val blackListUrls = lebi.getLebiBlackListUrl()
                            if (blackListUrls != null) {
                                for (i in 0 until blackListUrls.size) {
                                    if (scheme.url.contains(blackListUrls[i])) {
                                        return true
                                    }
                                }
                            }
                        }

                        val lebi2 = HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi
                        if (lebi2 != null) {
                            // Otherwise the module's interceptor result decides; without the
                            // module the method falls through and returns false.
                            return lebi2.alipayInterceptorWithUrl(activity, view, scheme.url, true)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure during scheme handling is logged and the URL is reported as not
                // handled.
                LoggerImpl.w("[HiveIAP] IAPWebViewDialog url scheme error: $e")
            }
            return false
        }
    }

    inner class WebViewCallBack : HiveWebViewClient(IapSchemeHandler()) {
        /**
         * One progress dialog per client, shown while pages load and hidden when a page finishes.
         */
        val webProgressDialog: ProgressDialog = ProgressDialog(activity)
        /**
         * True between page start and page finish; the delayed timeout callback checks it.
         */
        var webViewTimeoutFlag = false

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog WebViewCallBack onPageFinished url: $url")
            // Clearing the flag here stops any pending timeout from replacing the finished page.
            webViewTimeoutFlag = false
            if (webProgressDialog.isShowing) {
                webProgressDialog.dismiss()
            }

            // Keeps the toolbar back button in step with the history: enabled and uncoloured when
            // going back is possible, otherwise disabled and tinted dark gray.
            if (mWebView.canGoBack()) {
                if (mBackButton != null) {
                    mBackButton?.isEnabled = true
                    mBackButton?.drawable?.clearColorFilter()
                }
            } else {
                if (mBackButton != null) {
                    mBackButton?.isEnabled = false
                    mBackButton?.drawable?.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog onPageStarted url : $url")

            // Each page start posts its own ten-second callback and none are removed, so each
            // callback reads the flag as it stands when it runs.
            webViewTimeoutFlag = true
            // 10초 안에 로딩이 끝나지 않으면 결제 화면은 로컬 페이지로 대체
            mHandler.postDelayed({
                // The fallback applies only to payment; store pages keep loading however long they
                // take.
                if (webViewTimeoutFlag && actionType == ACTION_TYPE.ACTION_PAYMENT) {
                    mWebView.loadData(IapWardCatalog.getShowPaymentLocalHTMLSource(activity), "text/html;charset=UTF-8", "UTF-8")
                }
            }, (10 * 1000).toLong())

            webProgressDialog.setMessage(loadingText)
            webProgressDialog.setCancelable(true)

            // Shows the progress dialog only while the activity is alive and not already showing
            // it, posted to the UI thread.
            if (!activity.isFinishing && !webProgressDialog.isShowing) {
                activity.runOnUiThread {
                    webProgressDialog.show()
                }
            }
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog onReceivedHttpError statusCode: ${errorResponse.statusCode}, failingUrl: ${request.url}")
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.w("[HiveIAP] IAPWebViewDialog receivedErrorEvent errorCode: $errorCode, $description, failingUrl: $failingUrl")
            // On a load error, payment swaps in the local page; store mode leaves the web view as
            // it is.
            if (actionType == ACTION_TYPE.ACTION_PAYMENT) {
                view.loadData(IapWardCatalog.getShowPaymentLocalHTMLSource(activity), "text/html;charset=UTF-8", "UTF-8")
            }
        }
    }

    fun dismiss() {
        iapDialog.dismiss()
    }

    /**
     * Sets the account token first, loads content, then shows the dialog.
     */
    fun show() {
        mWebView.setOauthToken(HiveLifecycle.account.oauthToken)
        // A blank URL only triggers the local page in payment mode; in store mode the blank URL
        // still goes to `loadUrlCI`.
        if (url.isBlank() && actionType == ACTION_TYPE.ACTION_PAYMENT) {
            LoggerImpl.d("[HiveIAP] IAPWebViewDialog webview local loadData")
            mWebView.loadData(IapWardCatalog.getShowPaymentLocalHTMLSource(activity), "text/html;charset=UTF-8", "UTF-8")
        } else {
            // A non-blank post string sends the URL as a POST with those bytes; otherwise it is a
            // plain GET.
            if (postString.isNotBlank()) {
                var data: ByteArray? = null
                try {
                    // Kotlin's `toByteArray()` encodes as UTF-8.
                    data = postString.toByteArray()
                } catch (e: UnsupportedEncodingException) {
                    LoggerImpl.w("[HiveIAP] IAPWebViewDialog showWebView error: $e")
                }
                LoggerImpl.dL("[HiveIAP] IAPWebViewDialog webview postUrl: $url, postData: $postString")
                LoggerImpl.dR("[HiveIAP] IAPWebViewDialog webview postUrl: $url")
                mWebView.postUrlCI(url, data)
            } else {
                LoggerImpl.d("[HiveIAP] IAPWebViewDialog webview loadUrl: $url")
                mWebView.loadUrlCI(url)
            }
        }
        // The dialog is shown on the UI thread, so `show()` can be called from any thread, even
        // though the loads above run first.
        activity.runOnUiThread {
            iapDialog.show()
        }
    }
}
