/*
 * Shows a full-screen dialog with a web view that loads a page by POST and waits for the page to
 * report a choice through a URL scheme. The constructor builds the dialog at once: it inflates the
 * layout, scales the top bar to the screen, wires press colours on the close control and starts
 * the load. show() then displays it. The web view client's scheme handler stores the chosen value
 * in select and dismisses the dialog, and the dismiss listener hands select to the listener. A
 * progress dialog covers each page load.
 */
package com.galvivo.auth

import com.galvivo.Auth

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvivo.base.Android
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.ColorAnimation
import com.galvivo.webview.HiveSchemeHandler

import java.io.UnsupportedEncodingException

import kotlin.text.Charsets

internal class LoginCenterSelectDialog {
    /**
     * May be null, in which case dismissal reports nothing.
     */
    private val authLoginCenterSelectDialogListener: AuthLoginCenterSelectDialogListener?
    private lateinit var topLayout: RelativeLayout
    private lateinit var closeButton: ImageView
    private lateinit var closeButtonText: TextView
    private lateinit var closeButtonTextAnimation: ColorAnimation
    private lateinit var closeButtonAnimation: ColorAnimation
    /**
     * Written by the scheme handler just before it dismisses, and read by the dismiss listener; it
     * stays null when the dialog is closed without a matching scheme.
     */
    private var select: String? = null
    private val activity:Activity
    private lateinit var webViewDialog: Dialog
    /**
     * Set only by the six-argument constructor. When both stay null, TextUtils.equals makes the
     * first scheme branch match only a Scheme whose scheme and host are also null.
     */
    private var scheme: String? = null
    private var host: String? = null

    /**
     * The initialization check keeps reading the lateinit dialog from throwing.
     */
    val isShowing: Boolean
        get() = this::webViewDialog.isInitialized && webViewDialog.isShowing

    interface AuthLoginCenterSelectDialogListener {
        fun onWebViewFinish(select: String?)
    }

    constructor(
        activity: Activity,
        url: String,
        postData: String,
        onPostWebViewListener: AuthLoginCenterSelectDialogListener?
    ) {
        LoggerImpl.dL(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url , postData : $postData")
        LoggerImpl.dR(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url")

        this.activity = activity
        this.authLoginCenterSelectDialogListener = onPostWebViewListener

        webViewDialog = onCreateWebViewDialog(
            url,
            postData
        )
    }

    constructor(
        activity: Activity,
        url: String,
        postData: String,
        scheme: String,
        host: String,
        onPostWebViewListener: AuthLoginCenterSelectDialogListener?
    ) {
        LoggerImpl.dL(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url , postData : $postData")
        LoggerImpl.dR(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url")
        this.activity = activity
        this.scheme = scheme
        this.host = host
        this.authLoginCenterSelectDialogListener = onPostWebViewListener

        webViewDialog = onCreateWebViewDialog(
            url,
            postData
        )
    }

    private fun onCreateWebViewDialog(strURL: String, postParam: String): Dialog {
        val dialog =
            Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        // Runs on every dismissal, whether from the close control, a matched scheme or the system,
        // and reports whatever select holds at that moment.
        dialog.setOnDismissListener { authLoginCenterSelectDialogListener?.onWebViewFinish(select) }

        dialog.setContentView(Resource.getLayoutId(activity, "social_dialog"))
        topLayout = dialog.findViewById(Resource.getViewId(activity, "social_DialogTopBar"))
        val webView =
            dialog.findViewById<HiveWebView>(Resource.getViewId(activity, "social_HiveWebview"))
        val spinner = dialog.findViewById<ProgressBar>(Resource.getViewId(activity, "social_HiveSpinner"))
        closeButton = dialog.findViewById(Resource.getViewId(activity, "social_BackToGameArrow"))
        closeButtonText = dialog.findViewById(Resource.getViewId(activity, "social_BackToGame"))
        // Must follow the findViewById assignments, because it reads topLayout, closeButton and
        // closeButtonText.
        updateNativeTopBar()
        spinner.visibility = View.GONE
        val closePressed = Color.argb(117, 255, 255, 255)
        val closeNormal = Color.argb(117, 0, 0, 0)
        closeButtonTextAnimation =
            ColorAnimation(closeButtonText, Color.WHITE, closePressed, DEFAULT_DURATION_MILLIS.toLong())
        closeButtonAnimation =
            ColorAnimation(closeButton, Color.TRANSPARENT, closeNormal, DEFAULT_DURATION_MILLIS.toLong())
        closeButtonText.setOnTouchListener { _, motionEvent ->
            onCloseButtonTouch(
                motionEvent,
                DEFAULT_DURATION_MILLIS.toLong()
            )
        }
        // Shifts the arrow's touch x into the text view's frame so both views share one hit test.
        // With the text at left 100 and the arrow at left 180, a touch at x 5 on the arrow becomes
        // 85. onCloseButtonTouch then adds 100 and gets 185, which is the arrow's spot in the
        // parent.
        closeButton.setOnTouchListener { _, motionEvent ->
            motionEvent.setLocation(motionEvent.x + (closeButton.left - closeButtonText.left), motionEvent.y)
            onCloseButtonTouch(
                motionEvent,
                DEFAULT_DURATION_MILLIS.toLong()
            )
        }

        createWebView(
            webView,
            strURL,
            postParam
        )
        return dialog
    }

    private fun createWebView(
        webView: HiveWebView,
        strURL: String,
        postData: String
    ): View {
        var postParam = postData
        if (TextUtils.isEmpty(postParam)) {
            postParam = ""
        }

        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        webView.setPadding(0, 0, 0, 0)
        webView.webViewClient = WebViewCallBack()
        webView.settings.javaScriptEnabled = true

        // The token is set on the web view before the POST is issued. The body is the UTF-8 bytes
        // of postParam, so empty post data gives a zero-length body.
        try {
            webView.oauthToken = HiveLifecycle.getAccount().oauthToken
            val encode = postParam.toByteArray(Charsets.UTF_8)
            webView.postUrlCI(strURL, encode)
        } catch (e: UnsupportedEncodingException) {
            LoggerImpl.w(Auth.TAG, "[LoginCenterSelectDialog] createWebView Exception : $e")
        }

        return webView
    }

    /**
     * Treats the text and arrow as one button. hitRect runs from the text's left and top to the
     * arrow's right and bottom in parent coordinates, and touch coordinates are made
     * parent-relative by adding hitRect.left and top. It returns true for down, move and up so the
     * view keeps receiving the gesture. Any other action, such as cancel, returns false and leaves
     * the colours as they are.
     */
    private fun onCloseButtonTouch(motionEvent: MotionEvent, delayMillis: Long): Boolean {
        val hitRect = Rect(
            closeButtonText.left,
            closeButtonText.top,
            closeButton.right,
            closeButton.bottom
        )

        when (motionEvent.action) {

            MotionEvent.ACTION_DOWN -> {
                closeButtonTextAnimation.startChangeAnimation()
                closeButtonAnimation.startChangeAnimation()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val x = hitRect.left + motionEvent.x.toInt()
                val y = hitRect.top + motionEvent.y.toInt()

                if (hitRect.contains(x, y)) {
                    closeButtonTextAnimation.startChangeAnimation()
                    closeButtonAnimation.startChangeAnimation()
                } else {
                    closeButtonTextAnimation.startReverseAnimation()
                    closeButtonAnimation.startReverseAnimation()
                }

                return true
            }

            MotionEvent.ACTION_UP -> {
                val x = hitRect.left + motionEvent.x.toInt()
                val y = hitRect.top + motionEvent.y.toInt()

                if (hitRect.contains(x, y)) {
                    // Dismissal waits delayMillis, 150 ms from the callers, after a release inside
                    // the area. Otherwise the press colours are reversed.
                    Handler(Looper.getMainLooper()).postDelayed({
                        dismiss()
                    }, delayMillis)
                } else {
                    closeButtonTextAnimation.startReverseAnimation()
                    closeButtonAnimation.startReverseAnimation()
                }

                return true
            }
        }

        return false
    }

    /**
     * Also fires the dismiss listener and so the selection callback.
     */
    internal fun dismiss() {
        webViewDialog.dismiss()
    }

    /**
     * Posting to the main looper lets callers use any thread. The dialog may not be showing yet
     * when this returns.
     */
    fun show() {
        LoggerImpl.i(Auth.TAG, "[AuthLoginCenterSelectDialog] show")
        Handler(Looper.getMainLooper()).post { webViewDialog.show() }
    }

    /**
     * isProgressingScheme lets only the first matching scheme set select and dismiss. Later events
     * fall through to the base handler. Each WebViewCallBack creates its own instance.
     */
    inner class LoginCenterSchemeHandler : HiveSchemeHandler() {
        var isProgressingScheme: Boolean = false

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.dL(Auth.TAG, "[LoginCenterSelectDialog] schemeEvent: $scheme")
            LoggerImpl.dR(Auth.TAG, "[LoginCenterSelectDialog] schemeEvent")

            try {

                // The custom scheme and host return the whole scheme URL as the selection.
                if (TextUtils.equals(this@LoginCenterSelectDialog.scheme, scheme.scheme)
                    && TextUtils.equals(this@LoginCenterSelectDialog.host, scheme.host)
                    && !isProgressingScheme
                ) {
                    isProgressingScheme = true
                    select = scheme.url
                    webViewDialog.dismiss()
                    return true
                } else if(TextUtils.equals("c2s", scheme.scheme)
                    && TextUtils.equals("logincenter", scheme.host)
                    && !isProgressingScheme
                ) {
                    isProgressingScheme = true
                    select = scheme.parameter["vid"]
                    webViewDialog.dismiss()
                    return true
                }
            } catch (e: Exception) {
                LoggerImpl.w(Auth.TAG, "[LoginCenterSelectDialog] schemeEvent Exception : $e")
            }

            return super.schemeEvent(view, scheme)
        }
    }

    inner class WebViewCallBack : HiveWebViewClient(LoginCenterSchemeHandler()) {
        /**
         * Created lazily on the first page start and reused for later loads. Being cancelable lets
         * back close the spinner without closing the web dialog.
         */
        internal val webProgressDialog by lazy {
            val progressDialog = ProgressDialog(activity)
            progressDialog.setMessage(setLoadingText())
            progressDialog.setCancelable(true)

            progressDialog
        }

        private fun setLoadingText(): String {
            // Falls back to a fixed English text when the resource lookup yields null.
            return Resource.getString("hive_logincenter_select_dialog_loading") ?: "Loading..."
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.d(Auth.TAG, "[LoginCenterSelectDialog] onPageFinished url: $url")
            super.onPageFinished(view, url)
            if (webProgressDialog.isShowing)
                webProgressDialog.dismiss()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LoggerImpl.d(Auth.TAG, "[LoginCenterSelectDialog] onPageStarted url: $url")
            webProgressDialog.show()
        }
    }


    /**
     * Scales a design value to the current screen. It takes the display width in dp, picks a ratio
     * from orientation and width breakpoints, and divides by it. For layout sizes it floors the
     * result and converts dp to pixels, and it rounds at the end. Example: portrait, 360 dp wide,
     * density 3 gives ratio 1.7777778. 68 becomes 38.25, floored to 38 dp, which is 114 px. As a
     * font size, 28 becomes 15.75 and rounds to 16.
     */
    private fun setTopBarSize(originalPixels: Int, fontsize: Boolean): Int {
        val metrics = activity.resources.displayMetrics
        // The display size source depends on multi-window mode, so the breakpoints follow the size
        // reported for that mode.
        val size = if (activity.isInMultiWindowMode)
            Android.getDisplaySize(activity)
        else
            Android.getRealDisplaySize(activity)

        val dip = size.x / metrics.density
        val ratio = when {
            // Equal width and height fall to the portrait table.
            dip > (size.y / metrics.density) -> // landscape
                when {
                    dip >= 1024 -> 1.0f
                    dip >= 768 -> 1.25f
                    dip >= 736 -> 1.3043479f
                    dip >= 640 -> 1.5f
                    dip >= 568 -> 1.6901408f
                    else -> 2.0f
                }
            else -> // portrait
                when {
                    dip >= 640 -> 1.0f
                    dip >= 600 -> 1.0666667f
                    dip >= 480 -> 1.3333334f
                    dip >= 414 -> 1.5458937f
                    dip >= 360 -> 1.7777778f
                    else -> 2.0f
                }
        }

        var value = originalPixels / ratio
        if (!fontsize)
            value = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                Math.floor(value.toDouble()).toInt().toFloat(),
                metrics
            )

        return Math.round(value)
    }

    /**
     * Sizes the bar, arrow, margins and text from fixed design values through setTopBarSize. The
     * casts assume both close views sit in a RelativeLayout and would throw a ClassCastException
     * otherwise.
     */
    private fun updateNativeTopBar() {
        //App Bar
        topLayout.layoutParams.apply {
            height = setTopBarSize(68, false)
        }

        //Button
        closeButton.layoutParams.apply {
            (this as RelativeLayout.LayoutParams).let {
                width = setTopBarSize(16, false)
                height = setTopBarSize(26, false)
                rightMargin = setTopBarSize(20, false)
            }
        }

        //Button Text
        closeButtonText.layoutParams.apply {
            (this as RelativeLayout.LayoutParams).let {
                rightMargin = setTopBarSize(10, false)
            }
        }

        // setTextSize(float) takes sp, so the font value stays unconverted.
        closeButtonText.setTextSize(setTopBarSize(28, true).toFloat())

        topLayout.invalidate()
    }

    companion object {
        /**
         * Serves as both the colour animation length and the delay before a close tap dismisses.
         */
        private const val DEFAULT_DURATION_MILLIS = 150
    }

}
