/*
 * Loads and shows one AdMob app open ad at a time for a single unit id. create stores the state
 * callback. load sets mIsLoading and, once the Mobile Ads SDK is initialized, requests an ad; the
 * load listener clears the flag and either stores the ad in mAd or sets it to null. show displays
 * the stored ad on HbrwSDK's main activity with the shared ShowCallback attached. Every result,
 * failure included, comes back as an AdState code through mCallBack.
 */
package com.veldevik.ads.admob

import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

import com.veldevik.HbrwSDK
import com.veldevik.ads.AdState
import com.veldevik.ads.IAdUnit
import com.veldevik.util.HbrwLog

class AdMobAppOpenAdUnit(adUnitId: String) : AdMobAdUnitAbstract(adUnitId), IAdUnit {

    override var mTag: String = "AdMobAppOpenAdUnit"
    /**
     * Each outcome is posted to the main handler, the same thread on which show reads mAd.
     */
    override val mLoadCallback: AdLoadCallback<AppOpenAd> = object : AdLoadCallback<AppOpenAd> {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            mHandler.post {
                mAd = null
                mIsLoading = false
                mCallBack?.invoke(AdState.FAIL, adError.message)
            }
        }

        override fun onAdLoaded(ad: AppOpenAd) {
            mHandler.post {
                HbrwLog.d(mTag, "Ad was loaded.")
                mAd = ad
                mIsLoading = false
                mCallBack?.invoke(AdState.LOAD, "")
            }
        }
    }

    fun isLoaded() : Boolean {
        return mAd != null
    }

    override fun create(callback: (String, String) -> Unit) {
        mCallBack = callback
    }

    override fun load() {
        // A second load while one is pending reports LOADING and sends no request; the flag clears
        // only in the load listener.
        if (mIsLoading) {
            mCallBack?.invoke(AdState.LOADING, "$mTag is loading.")
            return
        }

        // Loading while an ad is already held replaces mAd with the new result, and a failed load
        // sets it to null.
        if (mAdUnitId != null) {
            mIsLoading = true
            mHandler.post {
                loadWhenInitialized {
                    // Builds the app open ad request and load task, then hands it to the SDK's load executor.
                    val adUnitId = mAdUnitId!!
                    AppOpenAd.load(AdRequest.Builder(adUnitId).build(), mLoadCallback)
                }
            }
        } else {
            mCallBack?.invoke(AdState.FAIL, " $mTag is not initialized because adUnitId is null.")
        }
    }

    override fun show() {
        mHandler.post {
            // The as? cast yields null when nothing is loaded or mAd holds another type, and that
            // case falls through to FAIL.
            val ad = mAd as? AppOpenAd

            if (ad != null) {
                ad.setAdEventCallback(mShowCallback)
                val instance = HbrwSDK.getInstance()
                if (instance != null) {
                    ad.show(instance.mainActivity)
                    // Returning here skips the FAIL report; without an HbrwSDK instance the ad
                    // stays in mAd and FAIL is still sent.
                    return@post
                }
            }
            mCallBack?.invoke(AdState.FAIL, mTag + " wasn't ready yet.")
        }
    }
}
