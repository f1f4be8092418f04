package com.galvivo.promotion.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galvivo.core.startActivityCatching
import com.galvivo.core.webview.HiveWebView

/** A promotion entry shown in the external browser: opens it, then closes itself in the dialog. */
class PromotionViewExternalBrowser(activity: Activity, url: String) : PromotionView(activity, url) {
    override fun onCreateView(url: String) {
        mWebView = HiveWebView(mActivity)
    }

    override fun onCreateWebView(): HiveWebView = mWebView

    override fun show() {
        mActivity.startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)))
        post { buttonClickedListener?.onClose() }
    }
}
