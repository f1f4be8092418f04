/*
 * Shows Apple sign-in in a full-screen web view dialog that uses its own layout, a close button
 * that dismisses the dialog, and web view settings built from the given client. createWebView must
 * set the content view first, because every later lookup searches the views of that layout. On
 * Android P and newer it also resizes three cutout views so the page stays clear of the display
 * cutout. getAppleLoginUrl builds an Apple authorize URL from the configured service id and the
 * fixed query values below.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebViewClient

class AuthV4SignInAppleView(
        activity: Activity,
        url: String,
        onPostWebViewListener: AuthV4WebViewListener
): AuthV4WebView(
        activity,
        url,
        "",
        "",
        "",
        CloseButtonType.TYPE_SIGN_IN_APPLE,
        onPostWebViewListener
) {
    /**
     * Fixed query values for the authorize URL, inserted into it unencoded.
     */
    private val APPLE_LOGIN_URL_DEFINED_NONCE = "xprodse8n21"
    private val APPLE_LOGIN_URL_DEFINED_REDIRECT_URI = "https://www.gameservice.example"
    private val APPLE_LOGIN_URL_DEFINED_RESPONSE_MODE = "query"
    private val APPLE_LOGIN_URL_DEFINED_RESPONSE_TYPE = "code"

    /**
     * Returns null when signInAppleServiceId is null or empty, because TextUtils.isEmpty treats
     * both as empty.
     */
    private fun getAppleLoginUrl(): String? {
        val configImpl = ConfigurationImpl
        if (TextUtils.isEmpty(configImpl.signInAppleServiceId)) {
            return null
        }

        // Builds five key=value pairs joined by '&' in a fixed order, for example
        // client_id=<service
        // id>&nonce=...&redirect_uri=...&response_mode=query&response_type=code; String.format
        // does not encode values, so they must already be valid in a query string.
        return String.format(
                "https://appleid.apple.com/auth/authorize?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
                "client_id",
                configImpl.signInAppleServiceId,
                "nonce",
                APPLE_LOGIN_URL_DEFINED_NONCE,
                "redirect_uri",
                APPLE_LOGIN_URL_DEFINED_REDIRECT_URI,
                "response_mode",
                APPLE_LOGIN_URL_DEFINED_RESPONSE_MODE,
                "response_type",
                APPLE_LOGIN_URL_DEFINED_RESPONSE_TYPE
        )
    }

    /**
     * displayCutout exists only from API 28, so the caller checks the SDK version before calling
     * this.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun onApplyWindowInsets() {
        val topCutoutLayout = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout"))
        // The top view's height follows the safe top inset; with no cutout its size is left as it
        // is, and the insets are returned unconsumed so other views still receive them.
        topCutoutLayout.setOnApplyWindowInsetsListener({ v: View, insets: WindowInsets ->
            insets.displayCutout?.let {
                val params: ViewGroup.LayoutParams = v.layoutParams
                params.height = it.safeInsetTop
                v.layoutParams = params
            }
            insets
        })
        // Same pattern as the top view, but the width follows the safe left inset.
        val leftCutoutLayout = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout"))
        leftCutoutLayout.setOnApplyWindowInsetsListener({ v: View, insets: WindowInsets ->
            insets.displayCutout?.let {
                val params: ViewGroup.LayoutParams = v.layoutParams
                params.width = it.safeInsetLeft
                v.layoutParams = params
            }
            insets
        })
        // Width follows the safe right inset, which mirrors the left view.
        val rightCutoutLayout = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout"))
        rightCutoutLayout.setOnApplyWindowInsetsListener({ v: View, insets: WindowInsets ->
            insets.displayCutout?.let {
                val params: ViewGroup.LayoutParams = v.layoutParams
                params.width = it.safeInsetRight
                v.layoutParams = params
            }
            insets
        })
    }

    override fun createWebView(webViewClient: HiveWebViewClient) {
        // Must run before the findViewById calls below, which look up views in this layout.
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_signinapple_dialog"))
        viewResizer = ViewResizer(activity)

        webView = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        // Turns off theme support for this web view, unlike the terms view, which leaves it as
        // set.
        webView.requestOptions.supportHiveTheme = false
        progressBar = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))
        progressBar?.visibility = View.GONE

        val closeButton = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        // Styles the button for TYPE_SIGN_IN_APPLE, which the constructor passes to the
        // superclass.
        setButtonType(closeButtonType, closeButton)
        closeButton.setOnClickedListener(object: HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                this@AuthV4SignInAppleView.dismiss()
            }
        })

        setWebViewSettings(webViewClient, null, null)

        // Runtime guard that matches the @RequiresApi on onApplyWindowInsets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) onApplyWindowInsets()
    }
}
