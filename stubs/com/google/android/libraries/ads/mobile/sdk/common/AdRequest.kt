// Stand-in for the next-gen Mobile Ads SDK's common types (see ../MobileAds.kt).
package com.google.android.libraries.ads.mobile.sdk.common

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

open class AdRequest(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequest(adUnitId)
    }
}

class RequestConfiguration(
    val maxAdContentRating: ContentRating,
    val testDeviceIds: List<String>,
    val personalizationState: PersonalizationState,
) {
    enum class ContentRating { MAX_AD_CONTENT_RATING_UNSPECIFIED, MAX_AD_CONTENT_RATING_G, MAX_AD_CONTENT_RATING_PG, MAX_AD_CONTENT_RATING_T, MAX_AD_CONTENT_RATING_MA }
    enum class PersonalizationState { DEFAULT, ENABLED, DISABLED }
}

open class AdError(val code: Int, val message: String) {
    override fun toString() = "{\"code\":$code,\"message\":\"$message\"}"
}

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    companion object {
        const val INVALID_REQUEST = 1
    }
}

class FullScreenContentError(code: Int, message: String) : AdError(code, message)

class AdInspectorError(code: Int, message: String) : AdError(code, message)

class AdValue(val valueMicros: Long, val currencyCode: String)

class ResponseInfo(private val adapterClassName: String) {
    fun getAdapterClassName() = adapterClassName
}

interface AdLoadCallback<T> {
    fun onAdLoaded(ad: T) {}
    fun onAdFailedToLoad(adError: LoadAdError) {}
}

interface AdEventCallback {
    fun onAdClicked() {}
    fun onAdDismissedFullScreenContent() {}
    fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {}
    fun onAdImpression() {}
    fun onAdMetadataChanged() {}
    fun onAdPaid(adValue: AdValue) {}
    fun onAdShowedFullScreenContent() {}
    fun onAppEvent(name: String, data: String?) {}
}

/**
 * What the stand-in serves: a placeholder full-screen ad (a plain grey screen) that closes by
 * itself once shown. Events run on the main looper: showed, impression, [reward], dismissed.
 */
abstract class FullScreenAd(val adUnitId: String) {
    /**
     * Only these events ever reach this callback: showed, impression, failed-to-show and
     * dismissed. No click, paid or app event is sent.
     */
    private var eventCallback: AdEventCallback? = null
    private var shown = false

    fun setAdEventCallback(callback: AdEventCallback?) {
        eventCallback = callback
    }

    /**
     * This always reports the fixed adapter name PlaceholderAdapter. The SDK names the adapter
     * that served the ad.
     */
    fun getResponseInfo() = ResponseInfo("PlaceholderAdapter")

    protected fun showPlaceholder(activity: Activity, onEnd: () -> Unit = {}) {
        val handler = Handler(Looper.getMainLooper())
        if (shown) {
            handler.post { eventCallback?.onAdFailedToShowFullScreenContent(FullScreenContentError(1, "The ad has already been shown.")) }
            return
        }
        shown = true
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(View(activity).apply { setBackgroundColor(Color.GRAY) },
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.show()
        handler.post { eventCallback?.onAdShowedFullScreenContent() }
        handler.post { eventCallback?.onAdImpression() }
        handler.post(onEnd)
        handler.post {
            dialog.dismiss()
            eventCallback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        /** Loads as the SDK does, answering on the main looper; a blank unit id is refused. */
        @JvmStatic
        fun <T> load(request: AdRequest, callback: AdLoadCallback<T>, make: (String) -> T) {
            Handler(Looper.getMainLooper()).post {
                if (request.adUnitId.isBlank()) callback.onAdFailedToLoad(LoadAdError(LoadAdError.INVALID_REQUEST, "Invalid ad unit ID."))
                else callback.onAdLoaded(make(request.adUnitId))
            }
        }
    }
}
