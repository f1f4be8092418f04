/*
 * Loads and shows one AdMob rewarded ad for a single ad unit id and reports outcomes through the
 * SdkBinderCallback stored by create. load rejects overlapping requests with "loading", marks
 * itself busy, and posts RewardedAd.load. The load callback clears the busy flag and either keeps
 * the ad and reports "load", or drops it and reports "fail". show posts work that displays the
 * stored ad, or reports "fail" when none is ready.
 */
package com.veldevik.admob

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.ads.IAdUnit
import com.veldevik.util.PerpleLog

class AdMobRewardAdUnit(adUnitId: String) : AdMobAdUnitAbstract(adUnitId), IAdUnit {
    override var mTag = "AdMobRewardAdUnit"
    override val mLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Clearing the stored ad on failure makes show report "fail" rather than display an ad
            // kept from an earlier load.
            mAd = null
            mIsLoading = false
            mCallBack?.onFinish("fail", loadAdError.message)
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            PerpleLog.d(mTag, "Ad was loaded.")
            mAd = rewardedAd
            mIsLoading = false
            mCallBack?.onFinish("load", "")
        }
    }

    override fun load() {
        // While a request is pending, a repeated load only reports "loading" and sends nothing.
        if (mIsLoading) {
            mCallBack?.onFinish("loading", " $mTag is loading.")
            return
        }
        // The flag is set here, before posting, so a call made before the block runs is also
        // turned away.
        mIsLoading = true
        mHandler.post {
            val mainActivity = HbrwSDK.getInstance().mainActivity
            RewardedAd.load(mainActivity, mAdUnitId, AdRequest.Builder().build(), mLoadCallback)
        }
    }

    override fun show() {
        mHandler.post {
            // The cast gives null if nothing is loaded or if mAd is not a RewardedAd, and both
            // cases end in "fail".
            val rewardedAd = mAd as? RewardedAd
            if (rewardedAd != null) {
                // The show callback is attached before show so it receives the events of this
                // display.
                rewardedAd.fullScreenContentCallback = mShowCallback
                // The reward itself is not handled here
                rewardedAd.show(
                    HbrwSDK.getInstance().mainActivity
                ) { }
                PerpleLog.d(mTag, "adapter class name:" + rewardedAd.responseInfo.mediationAdapterClassName)
                // This exits the posted lambda only, so the "fail" report is skipped after a
                // successful show.
                return@post
            }
            mCallBack?.onFinish("fail", "$mTag wasn't ready yet.")
        }
    }

    override fun create(sdkBinderCallback: SdkBinderCallback) {
        mCallBack = sdkBinderCallback
    }
}
