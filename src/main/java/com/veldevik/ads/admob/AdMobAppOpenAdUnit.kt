package com.veldevik.ads.admob

import dramerex.ay2
import dramerex.cm1
import dramerex.do0
import dramerex.ed0
import dramerex.j53
import dramerex.k03
import dramerex.l03
import dramerex.m03
import dramerex.nk
import dramerex.nz1
import dramerex.vf0
import dramerex.vh1
import dramerex.zx2
import dramerex.zz0

import android.os.Bundle

import com.veldevik.HbrwSDK
import com.veldevik.ads.AdState
import com.veldevik.ads.IAdUnit
import com.veldevik.util.HbrwLog

import unnamed.d7
import unnamed.dp
import unnamed.j8
import unnamed.uc2
import unnamed.vn4
import unnamed.w45

/**
 * App open unit; holds at most one loaded ad in mAd and allows one load in flight.
 */
class AdMobAppOpenAdUnit(adUnitId: String) : AdMobAdUnitAbstract(adUnitId), IAdUnit {

    override var mTag: String = "AdMobAppOpenAdUnit"
    /**
     * Results are posted to the main thread. mIsLoading is cleared before the callback, so the
     * callback may start another load.
     */
    override val mLoadCallback: d7<dp> = object : d7<dp> {
        override fun onAdFailedToLoad(adError: uc2) {
            mHandler.post {
                mAd = null
                mIsLoading = false
                mCallBack?.invoke(AdState.FAIL, adError.a())
            }
        }

        override fun onAdLoaded(ad: dp) {
            mHandler.post {
                HbrwLog.d(mTag, "Ad was loaded.")
                mAd = ad
                mIsLoading = false
                mCallBack?.invoke(AdState.LOAD, "")
            }
        }
    }

    /**
     * True from a successful load until dismissal or a show failure.
     */
    fun isLoaded() : Boolean {
        return mAd != null
    }

    override fun create(callback: (String, String) -> Unit) {
        mCallBack = callback
    }

    override fun load() {
        // A second load while one is pending reports LOADING instead of starting another request.
        if (mIsLoading) {
            mCallBack?.invoke(AdState.LOADING, "$mTag is loading.")
            return
        }

        if (mAdUnitId != null) {
            // Set before posting, so calls that arrive before the posted block runs are rejected
            // too.
            mIsLoading = true
            mHandler.post {
                loadWhenInitialized {
                    // Builds the app open ad request and load task, then hands it to the SDK's load executor.
                    val adUnitId = mAdUnitId!!
                    val request = j8(
                        adUnitId,
                        LinkedHashSet(),
                        null,
                        LinkedHashMap(),
                        Bundle(),
                        HashSet(),
                        HashSet(),
                        LinkedHashMap(),
                        null
                    )
                    val loadExecutor = (zz0.a() as vf0).q3.get() as cm1
                    val component = (zz0.a() as vf0).c
                    val emptyFactory = w45.a
                    val stateProvider = do0(m03(emptyFactory, emptyFactory, emptyFactory))
                    val configProvider = do0(l03(component.w0, 0))
                    val formatFactory = vh1.a(j53.APP_OPEN)
                    val flagFactory = vh1.a(false)
                    val requestFactory = vh1.a(request)
                    val requestSource = ed0(requestFactory)
                    val loaderFlagFactory = vh1.a(false)
                    val loaderProvider = do0(
                        nz1(
                            component.P0,
                            loaderFlagFactory,
                            emptyFactory,
                            formatFactory,
                            requestSource,
                            configProvider,
                            component.h,
                            component.t
                        )
                    )
                    val taskRequestFactory = vh1.a(request)
                    val timeProvider = do0(vn4.h)
                    val executorProvider = do0(k03(component.u, timeProvider))
                    val loadTask = do0(
                        ay2(
                            component.c4,
                            component.u,
                            stateProvider,
                            component.t,
                            component.G,
                            configProvider,
                            formatFactory,
                            component.d,
                            flagFactory,
                            loaderProvider,
                            taskRequestFactory,
                            component.k1,
                            executorProvider,
                            component.e0
                        )
                    ).get() as zx2
                    // The outcome arrives through mLoadCallback; until then mIsLoading stays true.
                    loadExecutor.a(nk(loadTask, mLoadCallback, null))
                }
            }
        } else {
            // A null id fails at once and leaves mIsLoading false.
            mCallBack?.invoke(AdState.FAIL, " $mTag is not initialized because adUnitId is null.")
        }
    }

    override fun show() {
        // Runs on the main thread, the same thread where the load callbacks set mAd.
        mHandler.post {
            val ad = mAd as? dp

            if (ad != null) {
                // Attached before show so open, click and dismiss events reach mCallBack.
                ad.`setAdEventCallback$1`(mShowCallback)
                val instance = HbrwSDK.getInstance()
                if (instance != null) {
                    ad.show(instance.mainActivity)
                    return@post
                }
            }
            // Reached when no ad is loaded or HbrwSDK has no instance.
            mIsLoading = false
            mCallBack?.invoke(AdState.FAIL, mTag + " wasn't ready yet.")
        }
    }
}
