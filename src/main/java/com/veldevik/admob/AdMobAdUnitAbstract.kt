/*
 * Serves as the shared base for AdMob full-screen ad units. It holds the loaded ad and a
 * main-looper handler that subclasses post SDK calls to. It also provides one show callback that
 * forwards ad events to mCallBack as short event names.
 */
package com.veldevik.admob

import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.veldevik.ads.AdUnitAbstract
import com.veldevik.util.PerpleLog

abstract class AdMobAdUnitAbstract(adUnitId: String): AdUnitAbstract(adUnitId) {

    protected var mAd: Any? = null
    protected open val mLoadCallback: Any? = null
    protected val mHandler = Handler(Looper.getMainLooper())

    protected val mShowCallback= object : FullScreenContentCallback() {
        override fun onAdClicked() {
            mCallBack?.onFinish("click", "")
        }

        override fun onAdDismissedFullScreenContent() {
            // Clearing mAd on dismissal or on a show failure marks the ad as spent, so a new load
            // is needed before it can show again.
            mAd = null
            mCallBack?.onFinish("close", "")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            mAd = null
            mCallBack?.onFinish("fail", adError.message)
        }

        override fun onAdImpression() {
            PerpleLog.d(mTag, "Ad recorded an impression.")
        }

        override fun onAdShowedFullScreenContent() {
            mCallBack?.onFinish("open", "")
        }
    }
}
