/*
 * Base for AdMob full-screen ad units built on the Mobile Ads SDK. Subclasses keep the loaded ad
 * in mAd and their load listener in mLoadCallback. ShowCallback serves interstitial, rewarded and
 * app open ads alike and turns show events into AdState codes on mCallBack. Each event that
 * touches mAd or mCallBack is posted to a main-thread handler, so those fields are changed on one
 * thread. loadWhenInitialized holds back a load until the SDK reports it is initialized.
 */
package com.veldevik.ads.admob

import android.os.Handler
import android.os.Looper
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.veldevik.ads.AdState
import com.veldevik.ads.AdUnitAbstract
import com.veldevik.util.HbrwLog
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback

abstract class AdMobAdUnitAbstract(adUnitId: String) : AdUnitAbstract(adUnitId) {
    open val mLoadCallback: Any? = null
    /**
     * Typed Any so each subclass can store its own ad class; null means nothing is ready to show.
     */
    var mAd: Any? = null
    val mHandler : Handler = Handler(Looper.getMainLooper())
    /**
     * One instance is shared across shows, and its events reach whatever mCallBack holds when they
     * fire.
     */
    val mShowCallback = ShowCallback()

    companion object {
        private const val INIT_WAIT_INTERVAL_MS = 200L
    }

    inner class ShowCallback : InterstitialAdEventCallback, RewardedAdEventCallback, AppOpenAdEventCallback {
        override fun onAdClicked() {
            mHandler.post { mCallBack?.invoke(AdState.CLICK, "") }
        }

        override fun onAdDismissedFullScreenContent() {
            mHandler.post {
                // Clearing the ad after dismissal makes the next show report FAIL until a new load
                // succeeds.
                mAd = null
                mCallBack?.invoke(AdState.CLOSE, "")
            }
        }

        override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
            mHandler.post {
                // A failed show also drops the ad, so the caller must load again before retrying.
                mAd = null
                mCallBack?.invoke(AdState.FAIL, fullScreenContentError.message)
            }
        }

        override fun onAdImpression() {
            HbrwLog.d(mTag, "Ad recorded an impression.")
        }

        override fun onAdMetadataChanged() {}

        override fun onAdPaid(adValue: AdValue) {
        }

        override fun onAdShowedFullScreenContent() {
            mHandler.post { mCallBack?.invoke(AdState.OPEN, "") }
        }

        override fun onAppEvent(name: String, data: String?) {

        }
    }

    // Retries on the main handler until the Mobile Ads SDK reports it is initialized.
    fun loadWhenInitialized(load: () -> Unit) {
        if (MobileAds.isInitialized) {
            load()
        } else {
            // With the 200 ms interval, an SDK that becomes ready after 500 ms is seen on the
            // third retry, about 600 ms after the first check.
            mHandler.postDelayed({loadWhenInitialized(load)}, INIT_WAIT_INTERVAL_MS)
        }
    }
}
