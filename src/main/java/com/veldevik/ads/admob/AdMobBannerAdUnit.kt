/*
 * Places an adaptive banner ad in the host activity's content view and passes its lifecycle events
 * to one string callback as AdState values. create stores the callback and posts createBanner to
 * mHandler. createBanner builds an AdView inside a full-screen vertical LinearLayout and registers
 * a one-shot layout listener that calls load once the content width is known. load blocks
 * overlapping requests with mIsLoading and hands loadBanner to loadWhenInitialized. The load,
 * event and refresh callbacks post their results back through mHandler, and pause, resume,
 * setBannerPosition and releaseBanner also post their work there, acting on the shared mAd and
 * mAdContainer.
 */
package com.veldevik.ads.admob

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veldevik.HbrwSDK
import com.veldevik.ads.AdBannerPosition
import com.veldevik.ads.AdState
import com.veldevik.ads.IAdUnit
import com.veldevik.util.HbrwLog

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRefreshCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdError
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd

class AdMobBannerAdUnit(adUnitId: String): AdMobAdUnitAbstract(adUnitId), IAdUnit {
    /**
     * Wraps the AdView. setBannerPosition changes its gravity, and releaseBanner detaches it and
     * sets it to null.
     */
    private var mAdContainer: LinearLayout? = null
    override var mTag = "AdMobBannerAdUnit"

    // Adaptive banner size for the current screen width in dp.
    private val mAdSize: AdSize get() {
        val instance = HbrwSDK.getInstance()
        val mainActivity = instance!!.mainActivity!!
        val displayMetrics = mainActivity.resources.displayMetrics
        // Converts the pixel width to dp and truncates it, so 1080 px at density 2.75 gives 392.7
        // and then 392. The getter recomputes the size on every read, and createBanner reads it
        // three times.
        val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()

        return AdSize.getAdaptiveSize(mainActivity, adWidth, 0)
    }

    // Callback action: load, loading, click, open, close, fail
    override fun create(callback: (String, String) -> Unit) {
        mCallBack = callback

        // Reset the state.
        mInitialLayoutComplete = false

        if (mAdUnitId == null) {
            // This failure is reported right away on the caller's thread, not posted.
            mCallBack?.invoke(AdState.FAIL, " $mTag is not initialized because adUnitId is null.")
            return
        }

        mHandler.post { createBanner() }
    }

    private fun createBanner() {
        try {
            val instance = HbrwSDK.getInstance()
            val mainActivity = instance!!.mainActivity!!
            val contentView: ViewGroup = mainActivity.findViewById(android.R.id.content)

            // Create a global layout listener which will be called once the View is rendered to
            // know when the width of the ViewGroup is known.
            contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself after the first layout pass; the flag limits it
                    // to one load() after the first layout, when the content width is known.
                    if (!mInitialLayoutComplete) {
                        mInitialLayoutComplete = true
                        load()
                    }
                    // The listener removes itself on its first call, whether or not it triggered
                    // load.
                    contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            val adView = AdView(mainActivity)
            // The width fills the parent, and the height is the adaptive size's dp height
            // converted to pixels.
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AdSize.toPixels(mainActivity, mAdSize.height))

            adView.setLayoutParams(layoutParams)
            HbrwLog.d(mTag, "Banner Ad Info - density : " + mainActivity.resources.displayMetrics.density + ", height : " + mAdSize.height + ", px-height : " + AdSize.toPixels(mainActivity, mAdSize.height))

            // load returns early while mAd is null, so it must be set in this same posted task,
            // before the layout listener can fire.
            mAd = adView

            val linearLayout = LinearLayout(mainActivity)
            linearLayout.orientation = LinearLayout.VERTICAL
            linearLayout.setGravity(Gravity.TOP)
            // The container fills the content view, and gravity TOP keeps the banner at the top
            // until setBannerPosition changes it.
            linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            linearLayout.addView(mAd as AdView)
            contentView.addView(linearLayout)
            mAdContainer = linearLayout
        } catch (e: Exception) {
            // Any failure, including a null SDK instance or activity, is only recorded. mAd may
            // then stay null, and later load, pause and resume calls do nothing.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }
    }

    fun destroy() {
        // Both steps are posted in order, so the banner is hidden before the container is removed
        // and the view destroyed.
        pause()
        releaseBanner()
    }

    override fun show() {
        // override and using load()
    }

    /**
     * Builds no ad itself; it needs the AdView that createBanner assigned to mAd.
     */
    override fun load() {
        if (mAd == null) {
            return
        }
        // A call made while a request is pending reports LOADING and sends no second request. The
        // flag is cleared by the load callback, or by the cast check below when mAd is no longer
        // an AdView.
        if (mIsLoading) {
            mCallBack?.invoke(AdState.LOADING, "$mTag is loading.")
            return
        }
        mIsLoading = true

        // Request a new ad once the SDK is initialized.
        mHandler.post(Runnable {
            val bannerAd = mAd as? AdView
            if (bannerAd == null) {
                HbrwLog.d(mTag, "banner is null")
                mIsLoading = false
                return@Runnable
            }
            loadWhenInitialized { loadBanner(bannerAd) }
        })
    }

    private fun loadBanner(adView: AdView) {
        // mAd is only set after create has checked that the id is not null, so this assertion
        // holds on the load path.
        val adUnitId = this.mAdUnitId!!

        // The size is read again at request time, so it reflects the activity's current width.
        val adSize = mAdSize

        val adRequest = BannerAdRequest.Builder(adUnitId, adSize).build()

        adView.loadAd(adRequest, mLoadCallback)
    }

    override val mLoadCallback: AdLoadCallback<BannerAd> = object: AdLoadCallback<BannerAd> {
        public override fun onAdFailedToLoad(adError: LoadAdError) {
            mHandler.post {
                HbrwLog.d(mTag, "onAdFailedToLoad")
                mIsLoading = false
                mCallBack?.invoke(AdState.FAIL, adError.toString())
            }
        }

        public override fun onAdLoaded(ad: BannerAd) {
            // These callbacks are attached before the result is posted, so clicks, full-screen
            // events and refreshes of this ad are forwarded from here on.
            ad.setAdEventCallback(mEventCallback)
            ad.setBannerAdRefreshCallback(mRefreshCallback)

            mHandler.post {
                HbrwLog.d(mTag, "onAdLoaded")
                mIsLoading = false
                mCallBack?.invoke(AdState.LOAD, "")
            }
        }
    }

    val mEventCallback: AdEventCallback = object: AdEventCallback {
        override fun onAdClicked() {
            // Called when the ad recorded a click.
            mHandler.post {
                mCallBack?.invoke(AdState.CLICK, "")
            }
        }

        override fun onAdDismissedFullScreenContent() {
            // Called when the ad is dismissed from a full-screen content.
            mHandler.post {
                mCallBack?.invoke(AdState.CLOSE, "")
            }

        }

        // No state is forwarded for this case.
        override fun onAdFailedToShowFullScreenContent(error: FullScreenContentError) {
            // Called when the ad fails to show full-screen content.
        }

        override fun onAdImpression() {
            // Called when the ad recorded an impression.
            HbrwLog.d(mTag, "Ad recorded an impression.")
        }

        override fun onAdShowedFullScreenContent() {
            // Called when the ad showed full-screen content.
            mHandler.post {
                mCallBack?.invoke(AdState.OPEN, "")
            }
        }

        override fun onAppEvent(name: String, data: String?) {}

        override fun onAdPaid(value: AdValue) {}
    }

    val mRefreshCallback: BannerAdRefreshCallback = object: BannerAdRefreshCallback {
        // Refresh outcomes use the same FAIL and LOAD states as the first load. mIsLoading is left
        // alone because refreshes never set it.
        override fun onAdFailedToRefresh(adError: AdError) {
            mHandler.post {
                mCallBack?.invoke(AdState.FAIL, adError.toString())
            }
        }

        override fun onAdRefreshed() {
            mHandler.post {
                mCallBack?.invoke(AdState.LOAD, "")
            }
        }
    }

    fun pause() {
        if (mAd == null) {
            return
        }
        mHandler.post {
            val adView = mAd as AdView?
            if (adView != null) {
                // GONE removes the banner from layout, so it takes no space. mIsPause is only
                // recorded here.
                adView.visibility = View.GONE
                mIsPause = true
            }
        }
    }

    fun resume() {
        if (mAd == null) {
            return
        }
        mHandler.post {
            val adView = mAd as AdView?
            if (adView != null) {
                adView.visibility = View.VISIBLE
                mIsPause = false
            }
        }
    }

    private fun releaseBanner() {
        if (mAd == null && mAdContainer == null) {
            return
        }
        mHandler.post {
            // Falls back to the container's first child when mAd is already null.
            val adView = mAd as AdView? ?: mAdContainer?.getChildAt(0) as? AdView
            mAdContainer?.removeAllViews()
            (mAdContainer?.parent as? ViewGroup)?.removeView(mAdContainer)
            mAdContainer = null
            if (adView != null) {
                adView.destroy()
            }
            // After release, load, pause and resume return early until create builds a new banner.
            mAd = null
        }
    }

    private var mIsPause = false
    private var mInitialLayoutComplete = false

    fun setBannerPosition(position: Int) {
            mHandler.post {
                // Only the TOP ordinal selects the top. Every other value, including unknown ones,
                // puts the banner at the bottom of the vertical container.
                if (position == AdBannerPosition.TOP.ordinal) {
                    mAdContainer?.gravity = Gravity.TOP
                } else {
                    mAdContainer?.gravity = Gravity.BOTTOM
                }
            }
    }

}
