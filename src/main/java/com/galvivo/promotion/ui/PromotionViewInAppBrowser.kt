package com.galvivo.promotion.ui

import android.app.Activity
import com.galvivo.core.webview.HiveWebView
import com.galvivo.platformhelper.InAppBrowser
import com.galvivo.platformhelper.InAppBrowserData

/** A promotion entry shown in the in-app browser: opens it, then closes itself in the dialog. */
class PromotionViewInAppBrowser(activity: Activity, url: String) : PromotionView(activity, url) {
    override fun onCreateView(url: String) {
        mWebView = HiveWebView(mActivity)
    }

    override fun onCreateWebView(): HiveWebView = mWebView

    override fun show() {
        InAppBrowser.show(mActivity, InAppBrowserData(mUrl ?: "", true), null)
        post { buttonClickedListener?.onClose() }
    }
}
