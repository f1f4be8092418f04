// Stand-in for the next-gen Mobile Ads SDK's app open ad (see ../MobileAds.kt).
package com.google.android.libraries.ads.mobile.sdk.appopen

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd

/**
 * An app open ad that loads through FullScreenAd.load and whose show draws FullScreenAd's
 * placeholder.
 */
interface AppOpenAdEventCallback : AdEventCallback

class AppOpenAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    fun show(activity: Activity) = showPlaceholder(activity)

    companion object {
        @JvmStatic
        fun load(request: AdRequest, callback: AdLoadCallback<AppOpenAd>) = FullScreenAd.load(request, callback, ::AppOpenAd)
    }
}
