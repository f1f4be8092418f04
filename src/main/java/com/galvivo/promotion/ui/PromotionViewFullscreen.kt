/*
 * Shows a promotion page as a full-screen web view with a spinner, a tinted loading bar and a
 * close button drawn over it. onCreateView inflates the layout into this view, shows the URL, then
 * sets up the close button. The close button swaps in pressed and released animations as the
 * finger moves and calls the close listener only when released inside the button. On API 28 and
 * above, its top margin is the layout's base margin plus the display cutout's safe top inset, set
 * both on attach and on each inset dispatch.
 */
package com.galvivo.promotion.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.galvivo.core.Logger
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.ui.common.controller.HiveUiOrientationController
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import java.util.Locale
import com.galvivo.core.webview.HiveWebView

class PromotionViewFullscreen : PromotionView {
    constructor(activity: Activity, url: String) : super(activity, url)
    constructor(activity: Activity, url: String, useCutout: Boolean) : super(activity, url, useCutout)
    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String): super(activity, webViewInfo, showAlways)

    /** A page the promotion opens by scheme, shown in the orientation it asks for (else the game's). */
    constructor(activity: Activity, url: String, displayOrientation: String) : super(activity, url) {
        // The match ignores case, so "landscape" gives LANDSCAPE and "both" gives ALL; any other
        // value, such as "auto", falls back to Configuration.hiveOrientation. The lock applies
        // only when the activity implements HiveUiOrientationController.
        val orientation = when (displayOrientation.uppercase(Locale.ROOT)) {
            "LANDSCAPE" -> HiveOrientation.LANDSCAPE
            "PORTRAIT" -> HiveOrientation.PORTRAIT
            "BOTH" -> HiveOrientation.ALL
            else -> Configuration.hiveOrientation
        }
        (activity as? HiveUiOrientationController)?.lockOrientation(Util.getSystemScreenOrientation(activity, orientation))
    }

    /**
     * True while the button shows its pressed state, so each animation plays once per change
     * instead of on every touch event.
     */
    private var isOnClose = false
    private lateinit var closeBtn: AppCompatImageView
    /**
     * The layout's own top margin, stored the first time and kept as the base for cutout offsets.
     * With a base of 16 px and an inset of 80 px, the margin becomes 96 px on every pass; adding
     * the inset to the current margin instead would give 176 px on the second pass.
     */
    private var defaultCloseButtonMargin: Int = 0

    override fun onCreateView(url: String) {
        // Passing this as the root attaches the layout to this view and returns this view, so the
        // cast holds.
        mRoot = View.inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_view_full"), this) as PromotionView
        showWebView(url)
        drawCloseButton(mWebViewInfo.typeWebView)
    }

    override fun onCreateWebView(): HiveWebView {
        val webview = findViewById(Resource.getViewId(mActivity, "promotion_view_full_webview")) as HiveWebView
        promotion_view_spinner = findViewById(Resource.getViewId(mActivity, "promotion_view_spinner")) as ProgressBar
        val bar = findViewById(Resource.getViewId(mActivity, "promotion_view_full_loadingbar")) as ProgressBar

        // set ProgressBar Color, API Level Above 21
        if (Build.VERSION.SDK_INT > 21) {
            bar.progressTintList =
                    ColorStateList.valueOf(0xFF0085DF.toInt())
            bar.progressBackgroundTintList =
                    ColorStateList.valueOf(0xFFDCDCDC.toInt())
            // Stretches the bar to four times its height.
            bar.scaleY = 4f
        }
        promotion_view_full_loadingbar = bar
        return webview
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun drawCloseButton(typeWebView: String) {
        closeBtn = findViewById(Resource.getViewId(mActivity, "iv_promotion_view_full_close_button")) as AppCompatImageView
        if(defaultCloseButtonMargin == 0) {
            defaultCloseButtonMargin = (closeBtn.layoutParams as ConstraintLayout.LayoutParams).topMargin
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Runs on every inset dispatch, so the margin follows cutout changes. The insets
                // are returned unchanged.
                closeBtn.setOnApplyWindowInsetsListener { view, windowInsets ->
                    val inset = windowInsets.displayCutout?.safeInsetTop ?: 0
                    val params = closeBtn.layoutParams
                    (params as ConstraintLayout.LayoutParams).topMargin = defaultCloseButtonMargin + inset

                    // Posting defers the relayout to a later main-loop message, outside the
                    // current inset dispatch.
                    Handler(Looper.getMainLooper()).post {
                        closeBtn.requestLayout()
                        closeBtn.invalidate()
                    }
                    windowInsets
                }
            }
        } catch (e: Exception) {
            Logger.w("[PromotionViewFullscreen] drawCloseButton()\ne: ${e.message}")
        }
        // Returning true for the four handled actions keeps the rest of the gesture coming to this
        // listener; other actions return false.
        closeBtn.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnClose) {
                        isOnClose = true
                        startCloseOnAnimation()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isOnClose) {
                        isOnClose = false
                        // A release outside the button closes nothing. A drag that left the button
                        // already cleared the pressed state in ACTION_MOVE.
                        if (isViewInside(v, event)) {
                            if (buttonClickedListener != null) {
                                buttonClickedListener!!.onClose()
                            }
                        }
                    }
                }
                // Dragging out of the button plays the release animation, and dragging back in
                // plays the press animation again.
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(v, event)) {
                        if (!isOnClose) {
                            isOnClose = true
                            startCloseOnAnimation()
                        }
                    } else {
                        if (isOnClose) {
                            isOnClose = false
                            startCloseOffAnimation()
                        }
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (isOnClose) {
                        isOnClose = false
                        startCloseOffAnimation()
                    }
                }
                else -> {
                    return@setOnTouchListener false
                }
            }
            return@setOnTouchListener true
        }
    }

    /**
     * Event coordinates are relative to the view, and both edges count as inside. With a width of
     * 48, x = 48 is inside and x = 48.5 is outside.
     */
    private fun isViewInside(view: View?, e: MotionEvent): Boolean {
        return (view != null
                && !(e.x < 0) && !(e.y < 0) &&
                !(e.x > view.measuredWidth) && !(e.y > view.measuredHeight))
    }

    private fun startCloseOffAnimation() {
        val drawabelID = Resource.getDrawableId(mActivity, "promotion_news_fullscreen_close_from_up_to_down")
        // A new drawable is built on each call. If it cannot be created, the button keeps its
        // current image.
        val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(mActivity, drawabelID)
        if(animatedVectorDrawable != null) {
            closeBtn.setImageDrawable(animatedVectorDrawable)
            animatedVectorDrawable?.start()
        }
    }

    private fun startCloseOnAnimation() {
        val drawabelID = Resource.getDrawableId(mActivity, "promotion_news_fullscreen_close_from_down_to_up")
        val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(mActivity, drawabelID)

        if(animatedVectorDrawable != null) {
            closeBtn.setImageDrawable(animatedVectorDrawable)
            animatedVectorDrawable?.start()
        }
    }

    /**
     * closeBtn is lateinit, so this relies on drawCloseButton having already run from
     * onCreateView; otherwise the access throws. If no insets are available, the offset is 0 and
     * the base margin applies.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val decor = mActivity.window.decorView
            val inset = decor.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
            val params = closeBtn.layoutParams
            (params as ConstraintLayout.LayoutParams).topMargin = defaultCloseButtonMargin + inset
        }
    }

}
