// Stand-in for the next-gen Mobile Ads SDK's banner types (see ../MobileAds.kt). The placeholder
// banner is a plain grey strip of the requested size.
package com.google.android.libraries.ads.mobile.sdk.banner

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.libraries.ads.mobile.sdk.common.AdError
import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

class AdSize(val width: Int, val height: Int) {
    companion object {
        /** An anchored adaptive banner: 50 dp high on phones, 90 dp from tablet widths (728 dp). */
        @JvmStatic
        fun getAdaptiveSize(context: Context, width: Int, orientation: Int) = AdSize(width, if (width >= 728) 90 else 50)

        @JvmStatic
        fun toPixels(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}

class BannerAdRequest(adUnitId: String, val adSize: AdSize) : AdRequest(adUnitId) {
    class Builder(private val adUnitId: String, private val adSize: AdSize) {
        fun build() = BannerAdRequest(adUnitId, adSize)
    }
}

interface BannerAdEventCallback : AdEventCallback

interface BannerAdRefreshCallback {
    fun onAdRefreshed() {}
    fun onAdFailedToRefresh(adError: AdError) {}
}

class BannerAd internal constructor(val view: View) {
    /**
     * The stub never sends any event to this callback. Its grey strip reports no impression or
     * click.
     */
    private var eventCallback: AdEventCallback? = null
    /**
     * The stub never refreshes a banner, so neither refresh method is ever called. The SDK, by
     * contrast, calls it on each refresh.
     */
    private var refreshCallback: BannerAdRefreshCallback? = null

    fun setAdEventCallback(callback: AdEventCallback?) {
        eventCallback = callback
    }

    fun setBannerAdRefreshCallback(callback: BannerAdRefreshCallback?) {
        refreshCallback = callback
    }

    fun destroy() {
        eventCallback = null
        refreshCallback = null
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var bannerAd: BannerAd? = null
        private set

    fun loadAd(request: BannerAdRequest, callback: AdLoadCallback<BannerAd>) {
        Handler(Looper.getMainLooper()).post {
            if (request.adUnitId.isBlank()) {
                callback.onAdFailedToLoad(LoadAdError(LoadAdError.INVALID_REQUEST, "Invalid ad unit ID."))
                return@post
            }
            destroy()
            val strip = View(context).apply { setBackgroundColor(Color.GRAY) }
            addView(strip, LayoutParams(AdSize.toPixels(context, request.adSize.width), AdSize.toPixels(context, request.adSize.height)))
            val ad = BannerAd(strip)
            bannerAd = ad
            callback.onAdLoaded(ad)
        }
    }

    fun destroy() {
        removeAllViews()
        bannerAd?.destroy()
        bannerAd = null
    }
}
