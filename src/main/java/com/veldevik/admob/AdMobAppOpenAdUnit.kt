/*
 * Loads and shows an AdMob app-open ad on the SDK's main activity. create() stores the callback,
 * and load() posts AppOpenAd.load to the main thread. The load callback then stores the ad and
 * reports load, or clears it and reports fail. show() attaches the shared show callback and
 * displays the ad, or reports fail when none is held.
 */
package com.veldevik.admob

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.ads.IAdUnit
import com.veldevik.util.PerpleLog

class AdMobAppOpenAdUnit(adUnitId: String): AdMobAdUnitAbstract(adUnitId), IAdUnit {
    override var mTag = "AdMobAppOpenAdUnit"

    override fun create(sdkBinderCallback: SdkBinderCallback) {
        mCallBack = sdkBinderCallback
    }

    override fun load() {
        // A second load() while one is pending is reported as loading instead of starting again.
        // mIsLoading is cleared only in the load callbacks.
        if(mIsLoading) {
            mCallBack?.onFinish("loading", "$mTag is loading.")
            return
        }
        mIsLoading = true
        mHandler.post {
            val activity = HbrwSDK.getInstance().mainActivity
            val request = AdRequest.Builder().build()
            AppOpenAd.load(
                activity,
                mAdUnitId,
                request,
                mLoadCallback)
        }
    }

    override val mLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            mAd = null
            mIsLoading = false
            mCallBack?.onFinish("fail", loadAdError.message)
        }

        override fun onAdLoaded(ad: AppOpenAd) {
            PerpleLog.d(mTag, "Ad was loaded.")
            mAd = ad
            mIsLoading = false
            mCallBack?.onFinish("load", "")
        }
    }

    val isLoaded
        get() = mAd != null

    override fun show() {
        mHandler.post {
            // The as? cast gives null when no ad was loaded, including after the show callback
            // cleared mAd.
            val ad = (mAd as? AppOpenAd)
            if (ad != null) {
                ad.fullScreenContentCallback = mShowCallback
                ad.show(HbrwSDK.getInstance().mainActivity)
            } else {
                mCallBack?.onFinish("fail", "$mTag wasn't ready yet.")
            }
        }
    }
}
