/*
 * Builds the framed promotion screen: inflates its layout, wires the close button, sizes the
 * rounded corners by orientation, then shows the URL.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.view.View
import com.galvivo.promotion.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.core.webview.HiveWebView

internal class PromotionViewFrame(activity: Activity, url: String): PromotionView(activity, url) {
    override fun onCreateView(url: String) {
        mRoot = inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_view_frame"), this) as PromotionView

        // If no listener is set, the safe call makes a close tap do nothing.
        mRoot.findViewById<HiveAnimationButton>(R.id.frame_close_btn).setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                buttonClickedListener?.onClose()
            }
        })

        // Orientation is read only once here, when the view is created.
        mRoot.findViewById<RoundedCornerView>(R.id.rounded_corner).apply {
            if (Util.isPortrait(mActivity)) {
                setScaledCornerSize(1, 439F, 8.5F)
            } else {
                setScaledCornerSize(0, 456F, 8.5F)
            }
        }
        showWebView(url)
    }

    override fun onCreateWebView(): HiveWebView {
        // The layout must hold a HiveWebView whose id name is webView, otherwise the cast throws.
        return findViewById<View>(Resource.getViewId(mActivity, "webView")) as HiveWebView
    }
}
