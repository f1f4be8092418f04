/*
 * Loads and shows one AdMob interstitial for a single ad unit id and reports each outcome through
 * the SdkBinderCallback that create stores. load sets the loading flag and posts the request to
 * mHandler. The load callback clears the flag, keeps or drops the ad, and reports "load" or
 * "fail". show posts work that displays the stored ad with the shared show callback, or reports
 * "fail" when nothing usable is stored.
 */
package com.veldevik.admob

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.ads.IAdUnit
import com.veldevik.util.PerpleLog

class AdMobInterstitialAdUnit(adUnitId: String) : AdMobAdUnitAbstract(adUnitId), IAdUnit {
    override var mTag = "AdMobInterstitialAdUnit"
    override val mLoadCallback: InterstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Dropping the ad on failure means a later show reports "fail" instead of showing an
            // ad kept from an earlier load.
            mAd = null
            // Clearing the flag lets the next load send a new request; if it stayed set, every
            // later load would only report "loading".
            mIsLoading = false
            mCallBack?.onFinish("fail", loadAdError.message)
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            PerpleLog.d(mTag, "Ad was loaded.")
            mAd = interstitialAd
            mIsLoading = false
            mCallBack?.onFinish("load", "")
        }
    }

    override fun load() {
        // A load made while a request is still in flight does not send a second request; it only
        // reports "loading".
        if (mIsLoading) {
            mCallBack?.onFinish("loading", " $mTag is loading.")
            return
        }
        // The flag is set before posting, so a load made before the posted block runs is already
        // rejected.
        mIsLoading = true
        mHandler.post {
            val mainActivity = HbrwSDK.getInstance().mainActivity
            InterstitialAd.load(mainActivity, mAdUnitId, AdRequest.Builder().build(), mLoadCallback)
        }
    }

    override fun show() {
        mHandler.post {
            // The safe cast gives null both when no ad is stored and when mAd holds another ad
            // type, and either case falls through to "fail".
            val interstitialAd = mAd as? InterstitialAd
            if (interstitialAd != null) {
                interstitialAd.fullScreenContentCallback = mShowCallback
                interstitialAd.show(HbrwSDK.getInstance().mainActivity)
                PerpleLog.d(mTag, "adapter class name:" + interstitialAd.responseInfo.mediationAdapterClassName)
                // This leaves only the posted lambda, which skips the failure report below.
                return@post
            }
            mCallBack?.onFinish("fail", "$mTag wasn't ready yet.")
        }
    }

    override fun create(sdkBinderCallback: SdkBinderCallback) {
        mCallBack = sdkBinderCallback
    }
}
