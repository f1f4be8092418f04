/*
 * Loads and shows one interstitial ad behind the IAdUnit interface, and reports each outcome as a
 * state plus a message through the callback stored by create. load sets the busy flag and posts a
 * request that runs through loadWhenInitialized. The load callback posts its result back to
 * mHandler, where the ad is kept in mAd and the flag is cleared. show, posted the same way,
 * displays the ad only when mAd holds an InterstitialAd and HbrwSDK.instance exists. Call create
 * first, because every report goes through mCallBack and is dropped while it is null.
 */
package com.veldevik.ads.admob

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd

import com.veldevik.HbrwSDK
import com.veldevik.ads.AdState
import com.veldevik.ads.IAdUnit
import com.veldevik.util.HbrwLog

class AdMobInterstitialAdUnit(adUnitId: String) :
    AdMobAdUnitAbstract(adUnitId), IAdUnit {

    /**
     * Stores the listener for every state report; until this runs, the null-safe calls in load and
     * show send nothing.
     */
    override fun create(callback: (String, String) -> Unit) {
        mCallBack = callback
    }

    override fun load() {
        // A repeat call during an open request only reports LOADING. Only the two load handlers
        // clear the flag, so a request that never calls back blocks every later load.
        if (mIsLoading) {
            mCallBack?.invoke(AdState.LOADING, " $mTag is loading.")
            return
        } else {
            if (mAdUnitId != null) {
                // The flag is set before posting, so a second call made before the posted block
                // runs is already rejected.
                mIsLoading = true
                mHandler.post {
                    loadWhenInitialized(fun() {
                        // The !! relies on the null check above, because mAdUnitId is read again
                        // when the deferred block runs.
                        InterstitialAd.load(AdRequest.Builder(mAdUnitId!!).build(), mLoadCallback)
                    })
                }
            } else {
                mCallBack?.invoke(
                    AdState.FAIL,
                    " $mTag is not initialized because adUnitId is null."
                )
            }
        }
    }

    override fun show() {
        mHandler.post {
            val ad = this.mAd
            // Anything other than a InterstitialAd is reported as not ready. This includes null
            // after a failed load or before any load.
            if (ad is InterstitialAd) {
                HbrwSDK.instance?.run {
                    // mShowCallback is attached before show so that this ad's display events reach
                    // it.
                    ad.setAdEventCallback(mShowCallback)
                    ad.show(mainActivity)
                    HbrwLog.d(mTag, "adapter class name:${ad.getResponseInfo().getAdapterClassName()}")
                } ?: run {
                    mCallBack?.invoke(AdState.FAIL, "$mTag wasn't ready yet.")
                }
            } else {
                mCallBack?.invoke(AdState.FAIL, "$mTag wasn't ready yet.")
            }
            return@post
        }
    }

    // Implement the AdLoadCallback.
    override val mLoadCallback = object : AdLoadCallback<InterstitialAd> {
        // Both results are posted to mHandler, so mAd and mIsLoading change on the same queue that
        // runs the load and show blocks.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            mHandler.post {
                handleAdFailedToLoad(adError)
            }
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            mHandler.post {
                handleAdLoaded(ad)
            }
        }
    }

    private fun handleAdLoaded(ad: InterstitialAd) {
        HbrwLog.d(mTag, "Ad was loaded.")
        mAd = ad
        mIsLoading = false
        mCallBack?.invoke(AdState.LOAD, "")
    }

    private fun handleAdFailedToLoad(adError: LoadAdError) {
        // Clearing mAd makes a later show report FAIL instead of displaying an ad from an earlier
        // load.
        mAd = null
        mIsLoading = false
        mCallBack?.invoke(AdState.FAIL, adError.message)
    }

    override var mTag = "AdMobInterstitialAdUnit"
}
