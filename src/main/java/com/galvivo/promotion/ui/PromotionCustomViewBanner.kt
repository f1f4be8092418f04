/*
 * Shows a promotion web page inside a framed banner whose previous, next, refresh and close
 * buttons drive an embedded HiveWebView. onCreateView inflates the layout into this view, calls
 * showWebView, and only then wires the buttons. The button handlers and the history listener read
 * myWebView, which is assigned in onCreateWebView. Navigation relies on the inherited back and
 * forward step offsets. The history listener, stored in an inherited field, recomputes each
 * button's enabled state and tint from the web view's back/forward list and the optional
 * appearance colors.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

class PromotionCustomViewBanner : PromotionView {
    /**
     * The internal constructor carries full WebViewInfo and a showAlways flag, while the public
     * one takes just a URL; both defer entirely to PromotionView.
     */
    internal constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity, webViewInfo, showAlways)
    constructor(activity: Activity, url: String) : super(activity, url)

    /**
     * These are assigned in initButtons; reading one before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var btnPrev: ImageView
    internal lateinit var btnNext: ImageView
    internal lateinit var btnRefresh: ImageView
    internal lateinit var btnClose: ImageView

    override fun onCreateView(url: String) {
        // Inflating with this as root attaches the layout to this view and returns this view,
        // which is why the cast to PromotionView holds.
        mRoot = View.inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_customview_v2_banner"), this) as PromotionView
        showWebView(url)
        initButtons()
    }

    private lateinit var myWebView: HiveWebView
    override fun onCreateWebView(): HiveWebView {
        myWebView = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_webview"))
        // Besides returning the web view, this fills the inherited spinner and loading-bar fields
        // from the same layout.
        promotion_view_spinner = findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_view_spinner"))
        promotion_customview_loading_progress = findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_customview_v2_loadingbar"))
        return myWebView
    }

    private fun initButtons() {
        val bottom: LinearLayout = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_bottom"))
        val bg: LinearLayout = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_bg"))

        btnPrev = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_prev"))
        btnNext = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_next"))
        btnRefresh = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_refresh"))
        btnClose = findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_btn_close"))

        // Colors and click handlers are set only when appearance exists; the frame background must
        // be a GradientDrawable, and each color string must be in a form Color.parseColor accepts
        // (such as #RRGGBB), or it throws IllegalArgumentException.
        mWebViewInfo.appearance?.let { appearance ->
            (bg.background.current as GradientDrawable).setColor(Color.parseColor(appearance.frameColor))
            bottom.setBackgroundColor(Color.parseColor(appearance.navbarColor))

            btnPrev.setColorFilter(Color.parseColor(appearance.frameColor))
            btnNext.setColorFilter(Color.parseColor(appearance.frameColor))
            btnRefresh.setColorFilter(Color.parseColor(appearance.frameColor))
            btnClose.setColorFilter(Color.parseColor(appearance.frameColor))

            btnPrev.setTouchEffect(changeColor = Color.parseColor(appearance.frameColor)) {
                // The inherited offset is passed as a step count, so a value of -1 moves one entry
                // back; 0 means there is nowhere to go.
                if (backUrlIndex != 0) {
                    myWebView.goBackOrForward(backUrlIndex)
                }
            }
            btnNext.setTouchEffect(changeColor = Color.parseColor(appearance.frameColor)) {
                if (forwardUrlIndex != 0) {
                    myWebView.goBackOrForward(forwardUrlIndex)
                }
            }
            btnRefresh.setTouchEffect(changeColor = Color.parseColor(appearance.frameColor)) {
                myWebView.reload()
            }
            btnClose.setTouchEffect(changeColor = Color.parseColor(appearance.frameColor)) {
                // Dropping the history listener stops later history changes from touching the
                // buttons; the close callback fires only if a listener is set.
                if (mWebViewHistoryListener != null) {
                    mWebViewHistoryListener = null
                }
                buttonClickedListener?.onClose()
            }
        }

        // Icons are set regardless of appearance, after any tinting above.
        btnPrev.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_prev_vector"))
        btnNext.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_next_vector"))
        btnRefresh.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_refresh_vector"))
        btnClose.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_close_vector"))

        mWebViewHistoryListener = object : PromotionWebViewHistoryListener {
            override fun checkHistoryAndUpdateButtons() {
                val history = myWebView.copyBackForwardList()
                // With empty history nothing can be navigated, but refresh stays usable.
                if (history.size == 0) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, true)
                    return
                }

                history.getItemAtIndex(history.currentIndex)?.let {
                    // Checks only the current entry; even refresh is disabled here.
                    if (it.url.endsWith("hive_error_embed.html")) {
                        // Error page: disable all buttons.
                        updateButtons(btnPrev, false)
                        updateButtons(btnNext, false)
                        updateButtons(btnRefresh, false)
                        return
                    }
                }

                // A nonzero inherited offset means a step exists in that direction, e.g. a back
                // offset of -2 enables Prev.
                if (backUrlIndex == 0) {
                    updateButtons(btnPrev, false)
                } else {
                    updateButtons(btnPrev, true)
                }
                if (forwardUrlIndex == 0) {
                    updateButtons(btnNext, false)
                } else {
                    updateButtons(btnNext, true)
                }
                updateButtons(btnRefresh, true)
            }
        }
    }

    private fun updateButtons(buttonView: ImageView, bActive: Boolean) {
        // Enabled state is set before the appearance check, so buttons still toggle without
        // appearance; the tint changes only when colors exist, using frameColor when active and
        // navbarButtonInactiveColor when inactive.
        buttonView.isEnabled = bActive
        val appearance = mWebViewInfo.appearance ?: return
        if (bActive) {
            buttonView.setColorFilter(Color.parseColor(appearance.frameColor))
        } else {
            buttonView.setColorFilter(Color.parseColor(appearance.navbarButtonInactiveColor))
        }
    }
}
