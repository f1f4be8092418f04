/*
 * Shows the membership web page over a transparent web view and turns its login and logout links
 * into calls on HiveMembershipListener. createWebView inflates the layout, hides the spinner,
 * applies the theme close-button type and installs HiveMembershipWebViewCallback, whose scheme
 * handler sends hive, c2shub and this view's own scheme to handleHiveScheme. There a login or
 * logout host is reported, then the page either stores the full URI in select and dismisses, or
 * stays open and loads a redirect; other hosts and host-less URIs fall through to the parent. On
 * Android P and later, spacer layouts are sized to the display cutout's safe insets.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout

import com.galvivo.AuthV4
import com.galvivo.core.Scheme
import com.galvivo.ui.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.webview.HiveSchemeHandler

class AuthV4MembershipView(
    activity: Activity,
    url: String,
    postData: String,
    scheme: String,
    private val onPostWebViewListener: HiveMembershipListener
) : AuthV4WebView(activity, url, postData, scheme, "", AuthV4WebView.CloseButtonType.TYPE_THEME, onPostWebViewListener) {
    /**
     * Extends the parent listener with the two membership events that handleHiveScheme raises.
     */
    interface HiveMembershipListener : AuthV4WebView.AuthV4WebViewListener {
        fun onLogin(uid: String?, sessionKey: String?, member: String?, name: String?, img: String?)
        fun onLogout()
    }

    private val schemeHandler = object : HiveSchemeHandler() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.iL(AuthV4.TAG, "[AuthV4MembershipView] \nschemeEvent: $scheme\n")
            LoggerImpl.iR(AuthV4.TAG, "[AuthV4MembershipView] \nschemeEvent")
            try {
                when (scheme.scheme) {
                    "hive", "c2shub", this@AuthV4MembershipView.scheme -> {
                        return handleHiveScheme(Uri.parse(scheme.url))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return super.schemeEvent(view, scheme)
        }
    }

    /**
     * Binds the parent's callback to the membership scheme handler, so links from this page reach
     * handleHiveScheme.
     */
    inner class HiveMembershipWebViewCallback : AuthV4WebView.WebViewCallBack(HiveMembershipSchemeHandler())

    inner class HiveMembershipSchemeHandler : HiveSchemeHandler() {
        override fun schemeEvent(webView: WebView, scheme: Scheme): Boolean {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4MembershipView] \nschemeEvent: $scheme\n")
            try {
                // Any of the three schemes is parsed as a Uri and decided by handleHiveScheme; a
                // thrown exception is printed and, like other schemes, falls back to the parent
                // handler.
                when (scheme.scheme) {
                    "hive", "c2shub", this@AuthV4MembershipView.scheme -> {
                        return handleHiveScheme(Uri.parse(scheme.url))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return super.schemeEvent(webView, scheme)
        }
    }

    override fun createWebView(webViewClient: HiveWebViewClient) {
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_membership_dialog"))
        webView = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        // A transparent web view lets the dialog layout behind it show until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT)
        progressBar = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))
        progressBar?.visibility = View.GONE

        val closeButton = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        setButtonType(closeButtonType, closeButton)
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })
        // Settings get a new HiveMembershipWebViewCallback, not the passed-in client, so scheme
        // links go through HiveMembershipSchemeHandler.
        setWebViewSettings(HiveMembershipWebViewCallback())
        onApplyWindowInsets()
    }


    override fun handleHiveScheme(uri: Uri): Boolean {
        LoggerImpl.dL(AuthV4.TAG, "[AuthV4MembershipView] \nhandleHiveScheme: $uri\n")
        // This log line records only the URI's length, so query values such as sessionkey are not
        // written by it.
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4MembershipView] \nhandleHiveScheme: ${uri.toString().length}\n")

        val host = uri.host
        if (host != null) {
            // close defaults to true, so a link without it dismisses the page.
            var isClose: Boolean = true
            var redirect: String? = null

            when (host) {
                "login" -> {
                    try {
                        // Per Android's Uri, close is false only for "false" or "0"; any other
                        // value, or none, keeps the page closing.
                        isClose = uri.getBooleanQueryParameter("close", true)
                        redirect = uri.getQueryParameter("redirect")
                        val member = uri.getQueryParameter("member")

                        // onLogin fires only for a non-blank member; uid, sessionkey, profile_name
                        // and profile_img pass through as read and may be null. Example:
                        // login?member=m1&close=false with a non-blank redirect calls onLogin and
                        // loads the redirect in place.
                        if (!member.isNullOrBlank()) {
                            val uid = uri.getQueryParameter("uid")
                            val sessionKey = uri.getQueryParameter("sessionkey")
                            val name = uri.getQueryParameter("profile_name")
                            val img = uri.getQueryParameter("profile_img")
                            onPostWebViewListener.onLogin(uid, sessionKey, member, name, img)
                        }
                    } catch (e: Exception) {
                        // A failure is printed and the values read so far stand, so close keeps
                        // its default unless it was already parsed.
                        e.printStackTrace()
                    }
                }
                "logout" -> {
                    // Logout is reported before the query is read, so the listener hears it even
                    // if parsing then fails.
                    onPostWebViewListener.onLogout()
                    var logoutRedirect: String? = null
                    try {
                        isClose = uri.getBooleanQueryParameter("close", true)
                        logoutRedirect = uri.getQueryParameter("redirect")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (isClose) {
                        // select takes the full URI before the page is dismissed.
                        select = uri.toString()
                        dismiss()
                    } else {
                        // With close=false the page stays open and loads the logout redirect when
                        // one is given.
                        if (!logoutRedirect.isNullOrBlank()) {
                            webView.loadUrl(logoutRedirect)
                        }
                    }
                }
                else -> return super.handleHiveScheme(uri)
            }
            // When close holds, the full URI goes into select before dismissing; otherwise a
            // non-blank login redirect is loaded in the same web view.
            if (isClose) {
                select = uri.toString()
                dismiss()
            } else {
                redirect?.let { redirect ->
                    if (redirect.isNotBlank()) {
                        LoggerImpl.dL("[AuthV4MembershipView] redirect : $redirect")
                        LoggerImpl.dR("[AuthV4MembershipView] redirect")
                        webView.loadUrl(redirect)
                    }
                }
            }
            return true
        }
        // A URI without a host is left to the parent.
        return super.handleHiveScheme(uri)
    }

    private fun onApplyWindowInsets() {
        // SDK 28 이상부터 적용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 상단 컷아웃 영역 반응형 대응
            val topCutoutView = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout"))
            // The top spacer's height follows the safe top inset, e.g. 100 px of cutout gives a
            // 100 px spacer; insets pass on unchanged.
            topCutoutView.setOnApplyWindowInsetsListener { view, insets ->
                insets.displayCutout?.let {
                    val layoutParams = view.layoutParams
                    layoutParams.height = it.safeInsetTop
                    view.layoutParams = layoutParams
                }
                insets
            }

            // 좌측 컷아웃 영역 반응형 대응
            val leftCutoutView = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout"))
            // Left and right spacers take the safe left and right insets as widths; with no cutout
            // their sizes are left alone.
            leftCutoutView.setOnApplyWindowInsetsListener { view, insets ->
                insets.displayCutout?.let {
                    val layoutParams = view.layoutParams
                    layoutParams.width = it.safeInsetLeft
                    view.layoutParams = layoutParams
                }
                insets
            }

            // 우측 컷아웃 영역 반응형 대응
            val rightCutoutView = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "rightCutoutLayout"))
            rightCutoutView.setOnApplyWindowInsetsListener { view, insets ->
                insets.displayCutout?.let {
                    val layoutParams = view.layoutParams
                    layoutParams.width = it.safeInsetRight
                    view.layoutParams = layoutParams
                }
                insets
            }
        }
    }
}
