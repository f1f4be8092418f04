package com.veldevik.ads.admob

import dramerex.cm1
import dramerex.do0
import dramerex.ed0
import dramerex.ho1
import dramerex.j53
import dramerex.k03
import dramerex.kz2
import dramerex.l03
import dramerex.lz2
import dramerex.m03
import dramerex.nz1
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
import unnamed.FullscreenAd
import unnamed.LoadAdError
import unnamed.NamedRequest

class AdMobInterstitialAdUnit(adUnitId: String) :
    AdMobAdUnitAbstract(adUnitId), IAdUnit {

    /**
     * Stores the listener that receives (event, message) pairs from this unit. The events are
     * "loading", "load" and "fail".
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
                // already rejected. It is cleared only when the load succeeds or fails, or when
                // show() fails.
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
                        val format = j53.INTERSTITIAL
                        // Builds the interstitial load task from the SDK's dependency graph.
                        val requestProvider = vh1.a(request)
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
                        val configProvider = do0(AdsConfigHolder.factory)
                        val k03Provider = do0(k03(component.u, configProvider))
                        val loadTask = do0(
                            lz2(
                                component.c4,
                                component.u,
                                requestProvider,
                                emptyTriple,
                                component.t,
                                component.G,
                                w0Provider,
                                formatProvider,
                                component.d,
                                falseProvider,
                                nzProvider,
                                component.d4,
                                k03Provider,
                                component.e0
                            )
                        ).get() as kz2
                        // The outcome arrives later through mLoadCallback, not as a result of this
                        // call.
                        loader.a(ho1(loadTask, callback, null, 0))
                    })
                }
            } else {
                // With no ad unit id, mIsLoading stays false and nothing is queued, so load() can
                // be called again at once.
                mCallBack?.invoke(
                    "fail",
                    " $mTag is not initialized because adUnitId is null."
                )
            }
        }
    }

    override fun show() {
        mHandler.post {
            val w = this.mAd
            // Anything other than a FullscreenAd is reported as not ready. This includes null
            // after a failed load or before any load.
            if (w is FullscreenAd) {
                HbrwSDK.instance?.run {
                    w.setAdEventCallback(mShowCallback)
                    w.show(mainActivity)
                    HbrwLog.d(mTag, "adapter class name:${w.getResponseInfo().getAdapterClassName()}")
                } ?: run {
                    // Failure paths also clear mIsLoading, so the next load() is not rejected as
                    // already in progress.
                    mIsLoading = false
                    mCallBack?.invoke("fail", "$mTag wasn't ready yet.")
                }
            } else {
                mIsLoading = false
                mCallBack?.invoke("fail", "$mTag wasn't ready yet.")
            }
            return@post
        }
    }

    // Implement the AdLoadCallback.
    override val mLoadCallback = object : AdLoadCallback<FullscreenAd> {
        // SDK results are re-posted to mHandler, so mAd and mIsLoading change on the same thread
        // that load() and show() use.
        override fun onAdFailedToLoad(adError: LoadAdError) {
            mHandler.post {
                handleAdFailedToLoad(adError)
            }
        }

        override fun onAdLoaded(w: FullscreenAd) {
            mHandler.post {
                handleAdLoaded(w)
            }
        }
    }

    private fun handleAdLoaded(w: FullscreenAd) {
        HbrwLog.d(mTag, "Ad was loaded.")
        mAd = w
        mIsLoading = false
        mCallBack?.invoke("load", "")
    }

    private fun handleAdFailedToLoad(adError: LoadAdError) {
        // Dropping the previous ad makes a later show() report not ready instead of showing a
        // stale ad.
        mAd = null
        mIsLoading = false
        mCallBack?.invoke("fail", adError.message)
    }

    override var mTag = "AdMobInterstitialAdUnit"
}
