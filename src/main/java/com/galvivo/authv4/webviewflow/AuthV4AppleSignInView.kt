/*
 * Shows the Apple sign-in page in the activity: it inflates a dedicated layout, finds the web
 * view, spinner and close button, then hands the given client to the parent's setWebViewSettings.
 * The parent is built with empty post data and the Apple close-button type. On Android P and
 * later, three spacer layouts follow the display cutout's safe insets, so they reserve room for
 * the notch around the page.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.LinearLayout

import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.view.HiveAnimationButton

class AuthV4AppleSignInView(
    activity: Activity,
    url: String,
    scheme: String,
    host: String,
    onPostWebViewListener: AuthV4WebView.AuthV4WebViewListener
) : AuthV4WebView(
    activity,
    url,
    "",
    scheme,
    host,
    AuthV4WebView.CloseButtonType.TYPE_SIGN_IN_APPLE,
    onPostWebViewListener
) {
    override fun createWebView(webViewClient: HiveWebViewClient) {
        // The layout must be set first, since every findViewById below searches it.
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_applesignin_dialog"))

        webView = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        webView.requestOptions.supportHiveTheme = false
        progressBar = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))
        progressBar?.visibility = View.GONE

        val closeButton = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        setButtonType(closeButtonType, closeButton)
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dismiss()
            }
        })

        setWebViewSettings(webViewClient)
        // Inset listeners are attached last, once the spacer views they resize exist in the
        // inflated layout.
        onApplyWindowInsets()
    }

    private fun onApplyWindowInsets() {
        // SDK 28 이상부터 적용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 상단 컷아웃 영역 반응형 대응
            val topCutoutView = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "topCutoutLayout"))
            // When insets arrive, the top spacer's height becomes the cutout's safe top inset,
            // e.g. a 90 px notch gives a 90 px spacer; with no cutout the height stays as laid
            // out.
            topCutoutView.setOnApplyWindowInsetsListener { view, insets ->
                insets.displayCutout?.let {
                    val layoutParams = view.layoutParams
                    layoutParams.height = it.safeInsetTop
                    // Reassigning layoutParams requests a new layout so the changed size takes
                    // effect.
                    view.layoutParams = layoutParams
                }
                // Insets are returned unchanged so other views still receive them.
                insets
            }

            // 좌측 컷아웃 영역 반응형 대응
            val leftCutoutView = activity.findViewById<LinearLayout>(Resource.getViewId(activity, "leftCutoutLayout"))
            // Left and right spacers take the safe left and right insets as their widths.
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
