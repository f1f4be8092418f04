/*
 * Shows a terms page in a web view dialog that uses its own layout on a white window background,
 * with a themed close button that dismisses it. The content view is set first so the view lookups
 * resolve. The spinner starts hidden, and the web view is then set up with the given client.
 */
package com.galvivo.authv4.webviewflow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.galvivo.ui.Resource
import com.galvivo.ui.ViewResizer
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebViewClient

class AuthV4TermsView(
        activity: Activity,
        url: String,
        onPostWebViewListener: AuthV4WebViewListener
) : AuthV4WebView(
        activity,
        url,
        "",
        "",
        "",
        CloseButtonType.TYPE_THEME,
        onPostWebViewListener
) {
    override fun createWebView(webViewClient: HiveWebViewClient) {
        activity.setContentView(Resource.getLayoutId(activity, "hive_authv4_terms_dialog"))

        viewResizer = ViewResizer(activity)

        val bg = ColorDrawable(Color.WHITE)
        // The safe calls skip the background change when the activity has no window.
        activity.window?.decorView?.background =  bg

        webView = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        progressBar = activity.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))

        val closeButton = activity.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        // Uses TYPE_THEME, which the constructor passes to the superclass.
        setButtonType(closeButtonType, closeButton)

        progressBar?.visibility = View.GONE
        closeButton.setOnClickedListener(object: HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                this@AuthV4TermsView.dismiss()
            }
        })

        // Runs last, after the web view and the close button have been wired.
        setWebViewSettings(webViewClient)
    }

}
