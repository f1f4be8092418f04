/*
 * Shows a promotion as a banner: the banner layout is inflated, the page is loaded into a web view
 * that consumes drag events, and the top area takes the aspect ratio of the current orientation's
 * image. Two touch-handled buttons sit below it: the force button reports onForce then onClose,
 * the close button reports only onClose, and both share one listener that is cleared after the
 * first report. The force label's text comes from the dontShowAgainPeriod, and its size comes from
 * the force button's measured height once it is laid out. onCreateView must run before the label
 * or size code, since it assigns the lateinit views they read.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.core.getResourceContext
import com.galvivo.core.webview.HiveWebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.PromotionCustomViewRoundedCorner
import com.galvivo.promotion.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

class PromotionViewBanner : PromotionView {
    /**
     * These are assigned in drawOutline; reading any of them before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var closeBtn: AppCompatImageView
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var forceTextView: TextView

    /**
     * True while a press that began on the force or close button is still over it; these gate both
     * the animations and whether ACTION_UP reports a click.
     */
    private var isOnForce = false
    private var isOnClose = false
    /**
     * -1 means no period was given; like any value outside 1..7, it yields the generic force
     * label.
     */
    private var mDontShowAgainPeriod = -1

    constructor(
        activity: Activity,
        webViewInfo: WebViewInfo,
        showAlways: String
    ) : super(activity, webViewInfo, showAlways)

    /**
     * forceTextView must already be assigned by drawOutline before this body runs, or the lateinit
     * read throws; the period is stored first so later configuration changes reuse it.
     */
    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String, dontShowAgainPeriod: Int) : super(activity, webViewInfo, showAlways) {
        mDontShowAgainPeriod = dontShowAgainPeriod
        updateForceTextIfBanner(webViewInfo = webViewInfo, forceTextView = forceTextView, period = dontShowAgainPeriod)
    }

    private fun drawOutline(webViewInfo: WebViewInfo) {
        val forceLayout = findViewById<ConstraintLayout>(Resource.getViewId(mActivity, "promotion_view_banner_force_layout"))
        forceBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_btn"))
        forceTextView = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_textview"))
        // DOWN marks the press and animates on; MOVE toggles the state and animation as the finger
        // crosses the view edge; CANCEL reverts; and UP reports only if the press is still marked
        // and the finger is inside. Other actions return false, so they are not consumed.
        forceLayout.setOnTouchListener { view: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    if (isOnForce) {
                        isOnForce = false
                        if (isViewInside(view, event) && buttonClickedListener != null) {
                            // Nulling the shared listener after reporting means no later press on
                            // either button reports anything.
                            buttonClickedListener?.onForce(webViewInfo.typeWebView, webViewInfo.pid)
                            buttonClickedListener?.onClose()
                            buttonClickedListener = null
                        }
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(view, event)) {
                        if (!isOnForce) {
                            isOnForce = true
                            startForceOnAnimation()
                        }
                    } else {
                        if (isOnForce) {
                            isOnForce = false
                            startForceOffAnimation()
                        }
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (isOnForce) {
                        isOnForce = false
                        startForceOffAnimation()
                    }
                }
                else -> return@setOnTouchListener false
            }
            true
        }

        closeBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_close_btn"))

        // Uses the same press state machine as the force layout, but a release inside reports only
        // onClose.
        closeBtn.setOnTouchListener { view: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    if (isOnClose) {
                        isOnClose = false
                        if (isViewInside(view, event) && buttonClickedListener != null) {
                            buttonClickedListener?.onClose()
                            buttonClickedListener = null
                        }
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnClose) {
                        isOnClose = true
                        startCloseOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(view, event)) {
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
                else -> return@setOnTouchListener false
            }
            true
        }
    }

    /**
     * Bounds are in the view's own coordinates and inclusive: for a 200x80 view, (200, 80) is
     * inside while (201, 40) or (-1, 10) is outside.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean {
        return if(null != v) {
            !(e.x < 0 || e.y < 0 || e.x > v.measuredWidth || e.y > v.measuredHeight)
        } else false
    }

    /**
     * The listener keeps returning true while forceBtn is unmeasured, then removes itself, so the
     * size is computed once per call from a real height.
     */
    private fun setAutoTextSize() {
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (forceBtn.measuredHeight == 0) {
                        return true
                    }

                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    }

                    val baseScale = if (resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)) {
                        0.55f
                    } else {
                        0.46f
                    }
                    // Height is in pixels and textSize takes sp, hence the division: a 100 px
                    // phone button at scaledDensity 2.0 gives 100 * 0.46 / 2 = 23 sp.
                    val sizeText = forceBtn.measuredHeight * baseScale / resources.displayMetrics.scaledDensity
                    forceTextView.textSize = sizeText

                    // Returning false cancels this draw pass so the frame is drawn again with the
                    // new text size.
                    return false
                }
            })
        }
    }

    /**
     * Each of the four animation helpers swaps in a freshly created animated vector and starts it;
     * if the drawable cannot be created the image stays as it is, though the force helpers still
     * change the label color.
     */
    private fun startCloseOffAnimation() {
        val drawable = Resource.getDrawableId(mActivity, "promotion_banner_close_from_up_to_down")
        val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(mActivity, drawable)
        animatedVectorDrawable?.let {
            closeBtn.setImageDrawable(animatedVectorDrawable)
            it.start()
        }
    }

    private fun startCloseOnAnimation() {
        val drawable = Resource.getDrawableId(mActivity, "promotion_banner_close_from_down_to_up")
        val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(mActivity, drawable)
        animatedVectorDrawable?.let {
            closeBtn.setImageDrawable(animatedVectorDrawable)
            it.start()
        }
    }

    private fun startForceOffAnimation() {
        val drawable = Resource.getDrawableId(mActivity, "promotion_banner_force_from_on_to_off")
        val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(mActivity, drawable)
        animatedVectorDrawable?.let {
            forceBtn.setImageDrawable(animatedVectorDrawable)
            it.start()
        }
        val forceTextColor = Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_off_color")
        forceTextView.setTextColor(forceTextColor)
    }

    private fun startForceOnAnimation() {
        val drawable = Resource.getDrawableId(mActivity, "promotion_banner_force_from_off_to_on")
        val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(mActivity, drawable)
        animatedVectorDrawable?.let {
            forceBtn.setImageDrawable(animatedVectorDrawable)
            it.start()
        }
        val forceTextColor = Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_on_color")
        forceTextView.setTextColor(forceTextColor)
    }

    /**
     * Period 3 loads the string ending in _3, while periods 1, 0, 8 or -1 all use the generic
     * banner string. A null lookup leaves the current text in place.
     */
    private fun updateForceTextIfBanner(webViewInfo: WebViewInfo, forceTextView: TextView, period: Int) {
        // Periods outside 1..7 fall back to 1
        val percent = when {
            (1 <= period && period < 8) -> period
            else -> 1
        }

        if (percent > 1) {
            val bannerResId = Resource.getString(mActivity, "hive_promotion_style_banner_dont_show_again_period_$percent")
            if (null != bannerResId) {
                forceTextView.text = bannerResId
            }
        } else {
            val disableForceTextResId = Resource.getString(mActivity, "hive_promotion_style_banner")
            if (null != disableForceTextResId) {
                forceTextView.text = disableForceTextResId
            }
        }
    }

    /**
     * A configuration change can change the force button's height, so the size listener is
     * registered again and the label is reapplied from the stored period.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setAutoTextSize()
        updateForceTextIfBanner(webViewInfo = mWebViewInfo, forceTextView = forceTextView, period = mDontShowAgainPeriod)
    }

    /**
     * Order matters: the layout must be inflated into this view before any lookup, and drawOutline
     * must assign the button and label fields before setAutoTextSize and updateForceTextIfBanner
     * read them.
     */
    override fun onCreateView(url: String) {
        val context = mActivity.getResourceContext()
        mRoot = View.inflate(context, Resource.getLayoutId(context, "promotion_view_banner"), this) as PromotionView
        mUrl = url
        showWebView(mUrl ?: "")
        drawOutline(webViewInfo = mWebViewInfo)
        setAutoTextSize()
        updateForceTextIfBanner(webViewInfo = mWebViewInfo, forceTextView = forceTextView, period = mDontShowAgainPeriod)
    }

    override fun onCreateWebView(): HiveWebView {
        // Apply the image aspect ratio of the current orientation to the top layout
        try {
            val isPortrait = Util.isPortrait(mActivity)
            val imageWidth = if (isPortrait) {
                mWebViewInfo.portImageWidth
            } else {
                mWebViewInfo.landImageWidth
            }

            val imageHeight = if (isPortrait) {
                mWebViewInfo.portImageHeight
            } else {
                mWebViewInfo.landImageHeight
            }

            // A zero dimension leaves the layout's ratio unchanged; otherwise a 720x1280 portrait
            // image gives the ratio "720:1280".
            if (0 != imageWidth && 0 != imageHeight) {
                val topLayout = mRoot.findViewById<PromotionCustomViewRoundedCorner>(Resource.getViewId(mActivity, "promotion_view_banner_child_layout_top"))
                val layoutParam = topLayout.layoutParams as ConstraintLayout.LayoutParams
                layoutParam.dimensionRatio = "$imageWidth:$imageHeight"
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[PromotionViewBanner] onCreateWebView - failed calculate ratio. ($e)")
        }

        val webView: HiveWebView = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_custom_webview"))
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        // Consume move events so the banner content is not scrolled
        webView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
        promotion_view_spinner = findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_view_spinner"))
        return webView
    }

    override fun showWebView(url: String) {
        super.showWebView(url)

        val isTablet = resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
        val screenSize = Util.getScreenSize(mActivity)

        // The initial scale is a percentage computed with integer division: a tablet 1952 px tall
        // gives 1952 * 30 / 976 = 60, and a phone 1080 px wide gives 1080 * 95 / 480 = 213.
        val initScale = if (isTablet) {
            screenSize.y * 30 / 976
        } else {
            screenSize.x * 95 / 480
        }
        mWebView.setInitialScale(initScale)
    }
}
