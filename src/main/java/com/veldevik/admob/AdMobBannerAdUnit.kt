/*
 * Places an AdMob adaptive banner inside a LinearLayout added over the main activity's content
 * view. create() builds the AdView and its container on the main thread and defers the first load
 * until the content view's first global layout pass. The AdListener tracks loading and forwards
 * events to mCallBack, while pause, resume, release and positioning post their view work to the
 * same handler.
 */
package com.veldevik.admob

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.ads.AdBannerPosition
import com.veldevik.ads.IAdUnit
import com.veldevik.util.PerpleLog

class AdMobBannerAdUnit(adUnitId: String): AdMobAdUnitAbstract(adUnitId), IAdUnit {
    override var mTag = "AdMobBannerAdUnit"

    private var mIsPause = false
    /**
     * Set once the first layout pass has started a load; create() resets it to false.
     */
    private var mInitialLayoutComplete = false
    private var mAdContainer: LinearLayout? = null

    /**
     * Computed anew on each read from the main activity's current orientation, so every use in
     * create() calls the AdMob helper again.
     */
    private val mAdSize: AdSize
        get() {
            val activity = HbrwSDK.getInstance().mainActivity
            val adWidthPixels = -1
            val adSize= AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidthPixels)
            return adSize
        }


    override fun create(sdkBinderCallback: SdkBinderCallback) {
        mCallBack = sdkBinderCallback
        mInitialLayoutComplete = false
        // Runs on the main looper because it touches views. An exception is recorded to
        // Crashlytics instead of propagating, which can leave the banner partly built.
        mHandler.post {
            try {
                val activity = HbrwSDK.getInstance().mainActivity
                val rootLayout = activity.findViewById<ViewGroup>(android.R.id.content)
                val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself on the first pass, and this flag keeps any
                        // later layout pass from loading again.
                        rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        if(!mInitialLayoutComplete) {
                            mInitialLayoutComplete = true
                            load()
                        }
                    }
                }
                // If this listener fires while mAd is still null, load() returns early.
                rootLayout.viewTreeObserver.addOnGlobalLayoutListener(listener)
                mAd = AdView(activity).apply {
                    adUnitId = mAdUnitId
                    adListener = mLoadCallback
                    setAdSize(mAdSize)
                    // The height is the adaptive size in pixels; for example, a 50 dp height at
                    // density 2.0 gives 100 px.
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mAdSize.getHeightInPixels(activity)
                    )
                }
                PerpleLog.d(
                    mTag,
                    "Banner Ad Info - density : ${activity.resources.displayMetrics.density}, height : ${mAdSize.height}, px-height : ${mAdSize.getHeightInPixels(activity)}"
                )
                val container = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.TOP
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    addView(mAd as AdView)
                }
                // The container fills the content view, and gravity TOP keeps the banner at the
                // top until setBannerPosition changes it.
                rootLayout.addView(container)
                mAdContainer = container

            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Both steps post to the same handler in order, so the view is hidden and paused before it is
     * destroyed.
     */
    fun destroy() {
        pause()
        releaseBanner()
    }

    override fun load() {
        // There is nothing to load before create() has built the AdView, or after it was released.
        if(mAd == null) return
        // mIsLoading clears only in onAdLoaded or onAdFailedToLoad, so a pending load turns any
        // further call into a loading report.
        if(mIsLoading) {
            mCallBack?.onFinish("loading", "$mTag is loading.")
            return
        }
        mIsLoading = true
        mHandler.post {
            val adView = (mAd as? AdView)
            // unit stays null only when mAd is no longer an AdView by the time this block runs,
            // for example after releaseBanner() cleared it.
            var unit: Unit? = null
            if (adView != null) {
                val request = AdRequest.Builder().build()
                adView.loadAd(request)
                unit = Unit
            }
            if(unit == null) {
                PerpleLog.d(mTag, "banner is null")
            }
        }
    }

    /**
     * This listener never clears mAd, so the same AdView can be loaded again after a load or a
     * failure.
     */
    override val mLoadCallback = object : AdListener() {

        override fun onAdClicked() {
            mCallBack?.onFinish("click", "")
        }

        override fun onAdClosed() {
            mCallBack?.onFinish("close", "")
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            PerpleLog.d(mTag, "onAdFailedToLoad")
            mIsLoading = false
            mCallBack?.onFinish("fail", adError.toString())
        }

        override fun onAdImpression() {
            PerpleLog.d(mTag, "Ad recorded an impression.")
        }

        override fun onAdLoaded() {
            PerpleLog.d(mTag, "onAdLoaded")
            mIsLoading = false
            mCallBack?.onFinish("load", "")
        }

        override fun onAdOpened() {
            mCallBack?.onFinish("open", "")
        }
    }



    override fun show() {
        // nothing to do.
    }

    /**
     * mAd is checked on the caller's thread, so a call made before create()'s posted block has
     * built the view does nothing.
     */
    fun pause() {
        if(mAd == null) return
        mHandler.post {
            val adView = (mAd as AdView?)
            if (adView != null) {
                adView.visibility = View.GONE
                adView.pause()
                mIsPause = true
            }
        }
    }

    fun resume() {
        if(mAd == null) return
        mHandler.post {
            val adView = (mAd as AdView?)
            if (adView != null) {
                adView.visibility = View.VISIBLE
                adView.resume()
                mIsPause = false
            }
        }
    }


    private fun releaseBanner() {
        if(mAd == null) return
        mHandler.post {
            // The view is removed from the container before it is destroyed, and the container is
            // removed from the content view.
            mAdContainer?.removeAllViews()
            (mAdContainer?.parent as? ViewGroup)?.removeView(mAdContainer)
            mAdContainer = null
            val adView = (mAd as AdView?)
            if (adView != null) {
                adView.destroy()
            }
            // With mAd null, later calls to load(), pause(), resume() and releaseBanner() return
            // early until create() runs again.
            mAd = null
        }
    }

    /**
     * position is compared with AdBannerPosition ordinals. TOP's ordinal pins the container to the
     * top, and any other value pins it to the bottom. Before the container exists, the call has no
     * effect.
     */
    fun setBannerPosition(position: Int) {
        mHandler.post {
            if(position == AdBannerPosition.TOP.ordinal) {
                mAdContainer?.gravity = Gravity.TOP
            } else {
                mAdContainer?.gravity = Gravity.BOTTOM
            }
        }
    }

}
