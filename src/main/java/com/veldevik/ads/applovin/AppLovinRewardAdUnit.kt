/*
 * Wraps one AppLovin MaxRewardedAd and reports its lifecycle through the string-pair callback as
 * AdState values. create stores the callback and posts the ad's creation to the main-thread
 * Handler. load and show also post work to that Handler, so a load called right after create runs
 * after creation in queue order. mIsLoading is set by load, which stops a second load from
 * starting. It is cleared when the listener reports a load result, or when load or show finds no
 * ad was created.
 */
package com.veldevik.ads.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.veldevik.HbrwSDK
import com.veldevik.ads.AdState
import com.veldevik.ads.IAdUnit
import com.veldevik.util.HbrwLog

/**
 * AppLovin 라이브러리를 사용 중인 광고 클래스이다.
 * MaxRewardedAd 기능만 제공한다.
 *
 */

class AppLovinRewardAdUnit(adUnitId: String) : AppLovinAdUnitAbstract(adUnitId), IAdUnit
{
    // Used as the prefix of every failure message and as the log tag.
    override var mTag: String = "AppLovinRewardAdUnit"

    companion object
    {
        @JvmStatic
        private fun createRewardedAd(unit: AppLovinRewardAdUnit) {
            // If the SDK instance is null nothing is created, mAd stays null, and later load or
            // show calls report FAIL with "wasn't created yet".
            HbrwSDK.getInstance()?.let {
                // The !! throws if mAdUnitId is null. load checks for null first, but create does
                // not.
                val rewardedAd: MaxRewardedAd = MaxRewardedAd.getInstance(unit.mAdUnitId!!, it.getMainActivity());
                rewardedAd.setListener(unit.mAdListener);

                // mAd is assigned only after the listener is attached, so any ad that load or show
                // finds already reports its events.
                unit.mAd = rewardedAd;
             }
        }

        @JvmStatic
        private fun loadRewardedAd(unit: AppLovinRewardAdUnit) {
            when (unit.mAd)
            {
                is MaxRewardedAd -> (unit.mAd as MaxRewardedAd).loadAd()

                else -> {
                    // No listener event will follow, so the loading flag must be cleared here or
                    // every later load would only report LOADING.
                    unit.mIsLoading = false
                    unit.mCallBack?.invoke(AdState.FAIL, "${unit.mTag} wasn't created yet.")
                }
            }
        }

        @JvmStatic
        private fun showRewardedAd(unit: AppLovinRewardAdUnit) {
            when (unit.mAd)
            {
                is MaxRewardedAd -> {
                    // showAd is called only when the SDK reports the ad as ready; otherwise the ad
                    // is not shown and isShow stays false.
                    val isShow: Boolean = when ((unit.mAd as MaxRewardedAd).isReady)
                    {
                        true -> {
                            (unit.mAd as MaxRewardedAd).showAd()
                            true
                        }

                        else -> false
                    }

                    if (!isShow)
                    {
                        // 콜백이 없으면 로딩 상태만 해제한다.
                        unit.mCallBack?.invoke(AdState.FAIL, "${unit.mTag} wasn't ready yet.") ?: run { unit.mIsLoading = false }
                    }
                }

                else -> {
                    unit.mIsLoading = false
                    unit.mCallBack?.invoke(AdState.FAIL, "${unit.mTag} wasn't created yet.")
                }
            }
        }
    }

    override fun create(callback: (String, String) -> Unit)
    {
        // The callback must be set before any event can fire, because every report goes through
        // mCallBack.
        mCallBack = callback
        mHandler.post{ createRewardedAd(this) }
    }

    override fun load()
    {
        // While a load is pending, a repeated call only reports LOADING and does not start a
        // second loadAd.
        when (mIsLoading)
        {
            true -> {
                mCallBack?.invoke(AdState.LOADING, " $mTag is loading.")
            }

            else -> {
                when (mAdUnitId == null)
                {
                    // In this case mIsLoading is left false, so a later load can try again.
                    true -> mCallBack?.invoke(AdState.FAIL, " $mTag is not initialized because adUnitId is null.")
                    else -> {
                        // The flag is set before posting so that calls made before the posted load
                        // runs are already refused.
                        mIsLoading = true
                        mHandler.post{ loadRewardedAd( this) }
                    }
                }
            }
        }
    }

    // Unlike load, show has no flag guard; readiness is checked on the main thread.
    override fun show() {
        mHandler.post{ showRewardedAd( this) }
    }

    // MaxRewardedAd 이벤트를 mCallBack으로 전달하는 리스너
    private val mAdListener: MaxRewardedAdListener = object  : MaxRewardedAdListener {

        override fun onAdClicked(maxAd: MaxAd) {
            mCallBack?.invoke(AdState.CLICK, "")
        }

        // A display failure leaves mIsLoading untouched and falls back to an empty message when
        // the SDK gives none.
        override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
            mCallBack?.invoke(AdState.FAIL, maxError.message ?: "")
        }

        override fun onAdDisplayed(maxAd: MaxAd) {
            mCallBack?.invoke(AdState.OPEN, "")
        }

        override fun onAdHidden(maxAd: MaxAd) {
            mCallBack?.invoke(AdState.CLOSE, "")
        }

        // Clearing the flag here lets the caller retry with load.
        override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
            mIsLoading = false
            mCallBack?.invoke(AdState.FAIL, maxError.message ?: "")
        }

        override fun onAdLoaded(maxAd: MaxAd) {
            HbrwLog.d(mTag, "Ad was loaded.")

            mIsLoading = false
            mCallBack?.invoke(AdState.LOAD, "")
        }

        override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
            mCallBack?.invoke(AdState.REWARD, "")
        }
    }
}
