/*
 * Shows a promotion banner as one image loaded with Glide, with a force button, a close button, an
 * optional remaining-time strip and a tap callback on the image. onCreateView inflates the layout
 * into this view, hides the web view and spinner, wires the touch handlers and leaves the banner
 * INVISIBLE. show() then picks an image URL by orientation and only reveals the banner and the
 * host layout set by addViewSelf once Glide succeeds or fails. The force and close handlers keep
 * their own pressed flags and null buttonClickedListener after firing, so one listener is acted on
 * at most once; text sizes follow the force button's measured height.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.core.Logger
import com.galvivo.core.getResourceContext
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.PromotionCustomViewRoundedCorner
import com.galvivo.promotion.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

/**
 * A banner that shows an image instead of web content; the inherited web view is found in the
 * layout but kept GONE.
 */
class PromotionViewImageBanner(
    activity: Activity,
    webViewInfo: WebViewInfo,
    showAlways: String) : PromotionView(activity, webViewInfo, showAlways) {

    /**
     * forceTextView is lateinit, so it must already be set when this runs, which means
     * onCreateView must have run during primary construction. The label is reapplied here because
     * it was first set before the real period was stored.
     */
    constructor(activity: Activity,
                webViewInfo: WebViewInfo,
                showAlways: String,
                dontShowAgainPeriod: Int) : this(activity, webViewInfo, showAlways) {

        mDontShowAgainPeriod = dontShowAgainPeriod
        updateForceTextIfBanner(webViewInfo, forceTextView, mDontShowAgainPeriod)
    }

    /**
     * Host callbacks: onLoadingComplete fires only when Glide delivers the image, and onTouch
     * fires on a debounced tap of the image.
     */
    interface PromotionViewImageBannerListener {
        fun onLoadingComplete(webViewInfo: WebViewInfo)
        fun onTouch(webViewInfo: WebViewInfo)
    }

    override fun onCreateView(url: String) {
        val context = mActivity.getResourceContext()
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so mRoot and this are the same object.
        val rootLayout = View.inflate(context, Resource.getLayoutId(context, "promotion_view_banner"), this) as PromotionView
        mRoot = rootLayout
        imageView = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_custom_imageview"))
        mWebView = HiveWebView(mActivity)
        remainTimeTitleTextView = mRoot.findViewById(Resource.getViewId(mActivity, "remain_time_title_textView"))
        remainTimeTextView = mRoot.findViewById(Resource.getViewId(mActivity, "remain_time_textView"))

        setupImageView()
        drawRemainTimeLayout()
        drawOutline(mWebViewInfo)
        setAutoTextSize()
        updateForceTextIfBanner(mWebViewInfo, forceTextView, mDontShowAgainPeriod)
        imageBannerInstance = this
        // Stays hidden until a Glide callback in show() makes it visible, so no empty frame is
        // shown while the image loads.
        visibility = View.INVISIBLE
    }

    override fun onCreateWebView(): HiveWebView {
        // The web view from the layout is returned as the inherited web view but hidden, because
        // this banner only renders an image.
        val webView: HiveWebView = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_custom_webview"))
        webView.visibility = View.GONE
        return webView
    }

    override fun reCreate()    {
        // Clears the old children first so that onCreateView does not inflate a second copy of the
        // layout beside the first. A null mUrl becomes an empty string.
        removeAllViewsInLayout()
        onCreateView(mUrl ?: "")
        show()
    }

    fun setOnPromotionViewImageBannerListener(listener: PromotionViewImageBannerListener?) {
        // A null argument is ignored, so an earlier listener cannot be cleared through this
        // method.
        listener?.let { promotionViewImageViewBanner = listener }
    }

    @MainThread
    override fun show() {
        // Prefer the orientation-specific image and fall back to the generic one.
        val displayImageUrl: String? = mWebViewInfo.bannerDetail?.run {
            // Example: in portrait with portImageUrl blank and imageUrl set, rotateUrl is blank
            // and imageUrl is used. A null bannerDetail makes displayImageUrl null.
            val rotateUrl = if(Util.isPortrait(mActivity)) {
                portImageUrl
            } else {
                landImageUrl
            }
            if(rotateUrl.isNullOrBlank()) {
                imageUrl
            } else {
                rotateUrl
            }
        }

        Glide
            .with(mActivity)
            .load(displayImageUrl)
            .dontAnimate()
            .timeout(3000)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    Logger.d(TAG, "show($displayImageUrl) onResourceReady()\n")
                    targetMainLayout?.visibility = View.VISIBLE
                    imageBannerInstance?.visibility = View.VISIBLE
                    promotionViewImageViewBanner?.onLoadingComplete(mWebViewInfo)
                    // Returning false lets Glide put the drawable into imageView itself.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    Logger.w(TAG, "show($displayImageUrl) onLoadFailed()\nGlideException: $e")
                    // The banner is still revealed on failure, and onClose is then raised so the
                    // host can dismiss it.
                    targetMainLayout?.visibility = View.VISIBLE
                    imageBannerInstance?.visibility = View.VISIBLE
                    buttonClickedListener?.onClose()
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * Must be called before show() for the host layout to become visible in the Glide callbacks;
     * otherwise the safe calls skip it.
     */
    fun addViewSelf(mMainLayout: FrameLayout) {
        targetMainLayout = mMainLayout
    }

    private fun drawOutline(webViewInfo: WebViewInfo) {
        val forceLayout = findViewById<ConstraintLayout>(Resource.getViewId(mActivity, "promotion_view_banner_force_layout"))
        forceBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_btn"))
        forceTextView = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_textview"))

        // Press state machine for the force button: DOWN or a move back inside plays the on
        // animation, leaving the bounds or CANCEL plays the off animation, and UP inside fires the
        // action. Returning true for these events keeps the gesture coming to this listener; other
        // actions return false.
        forceLayout.setOnTouchListener { v, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> if(!isOnForce) {
                    isOnForce = true
                    startForceOnAnimation()
                }
                MotionEvent.ACTION_MOVE -> if(isViewInside(v, event)) {
                    if(!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                } else if(isOnForce) {
                    isOnForce = false
                    startForceOffAnimation()
                }
                MotionEvent.ACTION_UP -> if(isOnForce) {
                    isOnForce = false

                    if(isViewInside(v, event) && buttonClickedListener != null) {
                        // onForce is followed by onClose, and the listener is then dropped so a
                        // second tap cannot fire either callback again.
                        buttonClickedListener?.onForce(webViewInfo.typeWebView, webViewInfo.pid)
                        buttonClickedListener?.onClose()
                        buttonClickedListener = null
                    }
                }
                MotionEvent.ACTION_CANCEL -> if(isOnForce) {
                    isOnForce = false
                    startForceOffAnimation()
                }
                else -> return@setOnTouchListener false
            }
            true
        }

        closeBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_close_btn"))
        // Same press state machine as the force button, but a release inside only raises onClose.
        closeBtn.setOnTouchListener { v, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> if(!isOnClose) {
                    isOnClose = true
                    startCloseOnAnimation()
                }
                MotionEvent.ACTION_MOVE -> if(isViewInside(v, event)) {
                    if(!isOnClose) {
                        isOnClose = true
                        startCloseOnAnimation()
                    }
                } else if(isOnClose) {
                    isOnClose = false
                    startCloseOffAnimation()
                }
                MotionEvent.ACTION_UP -> if(isOnClose) {
                    isOnClose = false

                    if(isViewInside(v, event) && buttonClickedListener != null) {
                        buttonClickedListener?.onClose()
                        buttonClickedListener = null
                    }
                }
                MotionEvent.ACTION_CANCEL -> if(isOnClose) {
                    isOnClose = false
                    startCloseOffAnimation()
                }
                else -> return@setOnTouchListener false
            }
            true
        }
    }

    private fun drawRemainTimeLayout()  {
        // Shown only when visiable is exactly "y" (case-sensitive, a null is not equal) and both
        // message and time are non-blank; otherwise the strip keeps its inflated visibility.
        if (!TextUtils.equals("y", mWebViewInfo.bannerDetail?.eventPeriod?.visiable)) return
        if(mWebViewInfo.bannerDetail?.eventPeriod?.message.isNullOrBlank() || mWebViewInfo.bannerDetail?.eventPeriod?.time.isNullOrBlank()) return

        val remainTimeLayout: ConstraintLayout = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_banner_remain_time_layout"))
        remainTimeLayout.visibility = View.VISIBLE

        remainTimeTitleTextView.text = mWebViewInfo.bannerDetail?.eventPeriod?.message
        remainTimeTextView.text = mWebViewInfo.bannerDetail?.eventPeriod?.time
    }

    private fun startForceOnAnimation()   {
        val drawableId = Resource.getDrawableId(mActivity, "promotion_banner_force_from_off_to_on")
        // create returns null if the drawable cannot be built, in which case the icon is left
        // unchanged but the text colour still switches.
        AnimatedVectorDrawableCompat.create(mActivity, drawableId)?.run {
            forceBtn.setImageDrawable(this)
            start()
        }

        forceTextView.setTextColor(Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_on_color"))
    }

    private fun startForceOffAnimation()   {
        val drawableId = Resource.getDrawableId(mActivity, "promotion_banner_force_from_on_to_off")
        AnimatedVectorDrawableCompat.create(mActivity, drawableId)?.run {
            forceBtn.setImageDrawable(this)
            start()
        }

        forceTextView.setTextColor(Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_off_color"))
    }

    private fun startCloseOnAnimation()   {
        val drawableId = Resource.getDrawableId(mActivity, "promotion_banner_close_from_down_to_up")
        AnimatedVectorDrawableCompat.create(mActivity, drawableId)?.run {
            closeBtn.setImageDrawable(this)
            start()
        }
    }

    private fun startCloseOffAnimation()   {
        val drawableId = Resource.getDrawableId(mActivity, "promotion_banner_close_from_up_to_down")
        AnimatedVectorDrawableCompat.create(mActivity, drawableId)?.run {
            closeBtn.setImageDrawable(this)
            start()
        }
    }

    private fun setAutoTextSize()  {
        // Each call adds a new pre-draw listener, so a configuration change sizes the text again
        // on the next frame.
        if(!viewTreeObserver.isAlive) return

        // Text sizes are derived from the measured height of the force button once it is laid out.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Returning true lets this frame draw and keeps the listener for the next one,
                // until the force button has a real height.
                if(forceBtn.measuredHeight == 0) return true
                if(viewTreeObserver.isAlive) viewTreeObserver.removeOnPreDrawListener(this)

                val isTablet = resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
                val forceTextPercent = if(isTablet) 0.55f else 0.46f
                val remainTimePercent = if(isTablet) 0.9f else 0.86f

                // TextView.textSize takes scaled pixels, so pixels are divided by scaledDensity.
                // Example: a 100 px button on a phone gives 46 px, which at scaledDensity 2 is 23
                // sp, and the remaining-time text gets 23 × 0.86 = 19.78 sp.
                val forceFontSizePx = (forceBtn.measuredHeight * forceTextPercent) / resources.displayMetrics.scaledDensity
                forceTextView.textSize = forceFontSizePx
                remainTimeTitleTextView.textSize = forceFontSizePx * remainTimePercent
                remainTimeTextView.textSize = forceFontSizePx * remainTimePercent
                // Returning false cancels this draw, so the first frame shown already uses the new
                // sizes.
                return false
            }
        })
    }

    private fun setupImageView() {
        mRoot.findViewById<ConstraintLayout>(Resource.getViewId(mActivity, "promotion_view_banner_child_layout")).run {
            // Wrap content lets the child layout take the size of the loaded image.
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        }

        mRoot.findViewById<PromotionCustomViewRoundedCorner>(Resource.getViewId(mActivity, "promotion_view_banner_child_layout_top")).run {
            visibility = View.GONE
        }

        mRoot.findViewById<WebView>(Resource.getViewId(mActivity, "promotion_view_custom_webview")).run {
            visibility = View.GONE
        }

        promotion_view_spinner = mRoot.findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_view_spinner"))
        promotion_view_spinner?.visibility = View.GONE

        // Ignores repeated taps within MIN_CLICK_INTERVAL.
        imageView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // The gap is measured from the last accepted tap, not from the last tap. Example:
                // taps at 5000, 5600 and 6100 ms fire at 5000 and 6100 only.
                if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL)   {
                    return@setOnTouchListener false
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                promotionViewImageViewBanner?.onTouch(mWebViewInfo)
            }
            // Consuming every event, DOWN included, is what lets the ACTION_UP reach this
            // listener.
            true
        }
        imageView.visibility = View.VISIBLE
    }

    /**
     * Touch coordinates are relative to the view, and the bounds are inclusive, so x equal to
     * measuredWidth still counts as inside.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean   {
        v ?: let { return false }

        if (e.x < 0 || e.y < 0) return false
        if (e.x > (v.measuredWidth)) return false
        if (e.y > (v.measuredHeight)) return false
        return true
    }

    private fun updateForceTextIfBanner(webViewInfo: WebViewInfo, forceTextView: TextView, dontShowAgainPeriod: Int)   {
        // Periods outside 1..7 fall back to the default label.
        val period = if (1 > dontShowAgainPeriod || dontShowAgainPeriod >= 8) 1 else dontShowAgainPeriod

        if (period > 1) {
            // If the string lookup returns null, the previous label stays.
            Resource.getString(mActivity, "hive_promotion_style_banner_dont_show_again_period_$period")?.run {
                forceTextView.text = this
            }
        } else {
            Resource.getString(mActivity, "hive_promotion_style_banner")?.run {
                forceTextView.text = this
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Text sizes and the label are redone because the button size and the resources in use can
        // differ in the new configuration.
        setAutoTextSize()
        updateForceTextIfBanner(mWebViewInfo, forceTextView, mDontShowAgainPeriod)
    }

    private lateinit var imageView: ImageView
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var closeBtn: AppCompatImageView
    private lateinit var remainTimeTitleTextView: TextView
    private lateinit var remainTimeTextView: TextView
    private lateinit var forceTextView: TextView
    /**
     * -1 means no period was given, which updateForceTextIfBanner maps to the generic label.
     */
    private var mDontShowAgainPeriod: Int = -1

    /**
     * The host layout made visible together with this banner when the image load ends.
     */
    internal var targetMainLayout: FrameLayout? = null
    internal var promotionViewImageViewBanner: PromotionViewImageBannerListener? = null
    /**
     * Set to this in onCreateView and made visible from the Glide callbacks.
     */
    internal var imageBannerInstance: PromotionViewImageBanner? = null

    /**
     * True while the force button is pressed and the pointer is inside it; this stops the on
     * animation from restarting on every move.
     */
    private var isOnForce: Boolean = false
    private var isOnClose: Boolean = false
    /**
     * elapsedRealtime of the last accepted image tap, compared against MIN_CLICK_INTERVAL.
     */
    private var mLastClickTime: Long = 0L

    companion object {
        /**
         * Milliseconds, the same unit as SystemClock.elapsedRealtime.
         */
        private const val MIN_CLICK_INTERVAL: Long = 1000
    }
}
