// Stand-in for the next-gen Mobile Ads SDK's interstitial ad (see ../MobileAds.kt).
package com.google.android.libraries.ads.mobile.sdk.interstitial

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd

/**
 * An interstitial ad that, like AppOpenAd, loads through FullScreenAd.load and whose show draws
 * the placeholder.
 */
interface InterstitialAdEventCallback : AdEventCallback

class InterstitialAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    fun show(activity: Activity) = showPlaceholder(activity)

    companion object {
        @JvmStatic
        fun load(request: AdRequest, callback: AdLoadCallback<InterstitialAd>) = FullScreenAd.load(request, callback, ::InterstitialAd)
    }
}
