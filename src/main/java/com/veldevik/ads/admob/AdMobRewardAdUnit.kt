/*
 * Loads and shows one rewarded ad behind IAdUnit, and reports each outcome as a state plus a
 * message through the callback from create. load sets the busy flag and posts a request that runs
 * through loadWhenInitialized. The load callback posts back, so handleAdLoaded or
 * handleAdFailedToLoad updates mAd and the flag on mHandler's queue. show, posted the same way,
 * needs both HbrwSDK.instance and a RewardedAd in mAd. A reward the SDK hands to the show lambda
 * is posted back and reported as REWARD, separate from the LOAD and FAIL reports.
 */
package com.veldevik.ads.admob

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd

import com.veldevik.HbrwSDK
import com.veldevik.ads.AdState
import com.veldevik.ads.IAdUnit
import com.veldevik.util.HbrwLog

class AdMobRewardAdUnit(adUnitId: String) : AdMobAdUnitAbstract(adUnitId), IAdUnit {

    /**
     * Stores the listener for every state report; reports made before this runs are dropped by the
     * null-safe calls.
     */
    override fun create(callback: (String, String) -> Unit) {
        mCallBack = callback
    }

    override fun load() {
        // A repeat call during an open request only reports LOADING, and only the load handlers
        // below clear mIsLoading.
        if (mIsLoading) {
            mCallBack?.invoke(AdState.LOADING, " $mTag is loading.")
            return
        } else {
            if (mAdUnitId != null) {
                // The flag is set before posting, so a call arriving before the posted block runs
                // is already turned away.
                mIsLoading = true
                mHandler.post {
                    loadWhenInitialized(fun() {
                        // The !! depends on the null check above, because the property is read
                        // again inside the deferred block.
                        RewardedAd.load(AdRequest.Builder(mAdUnitId!!).build(), mLoadCallback)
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
            // When HbrwSDK.instance is null, the whole block is skipped: nothing is shown and a
            // "fail" event is reported after it.
            HbrwSDK.instance?.run {
                val ad = this@AdMobRewardAdUnit.mAd
                if (ad is RewardedAd) {
                        // mShowCallback is attached before show so that display events for this ad
                        // reach it.
                        ad.setAdEventCallback(mShowCallback)
                        // The reward is posted to mHandler, so REWARD is reported on the same
                        // queue as the load results.
                        ad.show(mainActivity) {
                                rewardItem -> // Handle the reward.
                            mHandler.post {  notifyRewarded() }
                        }
                        HbrwLog.d(mTag, "adapter class name:${ad.getResponseInfo().getAdapterClassName()}")
                } else {
                    // A missing or failed load is reported as not ready.
                    mCallBack?.invoke(AdState.FAIL, "$mTag wasn't ready yet.")
                }
                // Returns from the posted lambda, not just from run, so the FAIL call below is
                // skipped whenever the block was entered.
                return@post
            }
            mCallBack?.invoke(AdState.FAIL, "$mTag wasn't ready yet.")
        }
    }

    // Implement the AdLoadCallback.
    override val mLoadCallback = object : AdLoadCallback<RewardedAd> {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Posting here keeps every write to mAd and mIsLoading on mHandler's queue.
            mHandler.post {
                handleAdFailedToLoad(adError)
            }
        }

        override fun onAdLoaded(ad: RewardedAd) {
            mHandler.post {
                handleAdLoaded(ad)
            }
        }
    }

    private fun handleAdLoaded(ad: RewardedAd) {
        HbrwLog.d(mTag, "Ad was loaded.")
        mAd = ad
        mIsLoading = false
        mCallBack?.invoke(AdState.LOAD, "")
    }

    private fun handleAdFailedToLoad(adError: LoadAdError) {
        // A failed load drops any earlier ad, so show reports FAIL until the next successful load.
        mAd = null
        mIsLoading = false
        mCallBack?.invoke(AdState.FAIL, adError.message)
    }

    private fun notifyRewarded() {
        // Sends REWARD with an empty message once for each reward the SDK delivers to the show
        // lambda.
        mCallBack?.invoke(AdState.REWARD, "")
    }

    override var mTag = "AdMobRewardAdUnit"
}
