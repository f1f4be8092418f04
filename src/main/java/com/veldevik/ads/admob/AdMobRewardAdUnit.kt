package com.veldevik.ads.admob

import dramerex.cm1
import dramerex.do0
import dramerex.ed0
import dramerex.j53
import dramerex.k03
import dramerex.l03
import dramerex.m03
import dramerex.nz1
import dramerex.o03
import dramerex.p03
import dramerex.p63
import dramerex.vf0
import dramerex.vh1
import dramerex.zz0

import android.os.Bundle

import com.veldevik.HbrwSDK
import com.veldevik.ads.IAdUnit
import com.veldevik.util.HbrwLog

import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import unnamed.AdLoadCallback
import unnamed.AdsConfigHolder
import unnamed.EmptyOptionalHolder
import unnamed.LoadAdError
import unnamed.NamedRequest
import unnamed.RewardedAd

class AdMobRewardAdUnit(adUnitId: String) : AdMobAdUnitAbstract(adUnitId), IAdUnit {

    /**
     * Stores the listener that receives (event, message) pairs from this unit. The events are
     * "loading", "load", "fail" and "reward".
     */
    override fun create(callback: (String, String) -> Unit) {
        mCallBack = callback
    }

    override fun load() {
        // Only one load may be in flight at a time. A repeat call reports "loading" and starts
        // nothing.
        if (mIsLoading) {
            mCallBack?.invoke("loading", " $mTag is loading.")
            return
        } else {
            if (mAdUnitId != null) {
                // The flag is set before posting, so calls made before the posted block runs are
                // already rejected. It is cleared only by a load result or a failed show().
                mIsLoading = true
                mHandler.post {
                    loadWhenInitialized(fun() {
                        val request = NamedRequest(
                            mAdUnitId!!,
                            LinkedHashSet(),
                            null,
                            LinkedHashMap(),
                            Bundle(),
                            HashSet(),
                            HashSet(),
                            LinkedHashMap(),
                            null
                        )
                        val callback = mLoadCallback
                        val loader = (zz0.a() as vf0).q3.get() as cm1
                        val component = (zz0.a() as vf0).c
                        val format = j53.REWARDED
                        // Builds the rewarded load task from the SDK's dependency graph.
                        val emptyProvider = EmptyOptionalHolder.provider
                        val emptyTriple = do0(m03(emptyProvider, emptyProvider, emptyProvider))
                        val w0Provider = do0(l03(component.w0, 0))
                        val formatProvider = vh1.a(format)
                        val falseProvider = vh1.a(false)
                        val requestHolder = ed0(vh1.a(request))
                        val nzProvider = do0(
                            nz1(
                                component.P0,
                                vh1.a(false),
                                emptyProvider,
                                formatProvider,
                                requestHolder,
                                w0Provider,
                                component.h,
                                component.t
                            )
                        )
                        val requestProvider = vh1.a(request)
                        val configProvider = do0(AdsConfigHolder.factory)
                        val k03Provider = do0(k03(component.u, configProvider))
                        val loadTask = do0(
                            p03(
                                component.c4,
                                component.u,
                                emptyTriple,
                                component.t,
                                component.G,
                                w0Provider,
                                formatProvider,
                                component.d,
                                falseProvider,
                                nzProvider,
                                requestProvider,
                                component.e4,
                                k03Provider,
                                component.e0
                            )
                        ).get() as o03
                        // The outcome arrives later through mLoadCallback, not as a result of this
                        // call.
                        loader.a(p63(loadTask, callback, null))
                    })
                }
            } else {
                // With no ad unit id, mIsLoading stays false and nothing is queued.
                mCallBack?.invoke(
                    "fail",
                    " $mTag is not initialized because adUnitId is null."
                )
            }
        }
    }

    override fun show() {
        mHandler.post {
            // When HbrwSDK.instance is null, the whole block is skipped: nothing is shown and no
            // callback fires, unlike the interstitial unit.
            HbrwSDK.instance?.run {
                val w = this@AdMobRewardAdUnit.mAd
                if (w is RewardedAd) {
                        w.setAdEventCallback(mShowCallback)
                        // Posting puts the "reward" event on mHandler, the same thread as every
                        // other event from this unit.
                        w.show(mainActivity) {
                                rewardItem -> // Handle the reward.
                            mHandler.post {  notifyRewarded() }
                        }
                        HbrwLog.d(mTag, "adapter class name:${w.getResponseInfo().getAdapterClassName()}")
                } else {
                    // A missing or failed load is reported as not ready. Clearing mIsLoading lets
                    // the next load() start.
                    mIsLoading = false
                    mCallBack?.invoke("fail", "$mTag wasn't ready yet.")
                }
                return@post
            }
        }
    }

    // Implement the AdLoadCallback.
    override val mLoadCallback = object : AdLoadCallback<RewardedAd> {
        // SDK results are re-posted to mHandler, so mAd and mIsLoading change on the same thread
        // that load() and show() use.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            mHandler.post {
                handleAdFailedToLoad(adError)
            }
        }

        override fun onAdLoaded(w: RewardedAd) {
            mHandler.post {
                handleAdLoaded(w)
            }
        }
    }

    private fun handleAdLoaded(w: RewardedAd) {
        HbrwLog.d(mTag, "Ad was loaded.")
        mAd = w
        mIsLoading = false
        mCallBack?.invoke("load", "")
    }

    private fun handleAdFailedToLoad(adError: LoadAdError) {
        // Dropping the previous ad makes a later show() report not ready instead of reusing a
        // stale ad.
        mAd = null
        mIsLoading = false
        mCallBack?.invoke("fail", adError.message)
    }

    /**
     * Emits "reward" with an empty message. It is reached only from the reward lambda passed in
     * show().
     */
    private fun notifyRewarded() {
        mCallBack?.invoke("reward", "")
    }

    override var mTag = "AdMobRewardAdUnit"
}
