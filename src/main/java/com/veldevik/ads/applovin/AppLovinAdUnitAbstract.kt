/*
 * Gives AppLovin ad units one untyped slot for the SDK ad object and a Handler on the main thread.
 */
package com.veldevik.ads.applovin

import android.os.Handler
import android.os.Looper
import com.veldevik.ads.AdUnitAbstract

/**
 * AppLovinAdUnit의 부모 클래스
 *
 */

abstract class AppLovinAdUnitAbstract(adUnitId: String) : AdUnitAbstract(adUnitId) {
    var mAd: Any? = null

    val mHandler: Handler = Handler(Looper.getMainLooper())
}
