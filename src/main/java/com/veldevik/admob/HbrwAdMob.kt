/*
 * Fronts AdMob for the SDK by mapping each ad unit id to a cached per-type unit and forwarding
 * create, load and show calls to it. getAdUnit builds a unit on first use from the given AdType,
 * and every later call with that id reuses it. Only banners act on destroyAd and setPositionAd,
 * and only app open units can make isLoadedAd return true. initialize starts Mobile Ads and
 * reports through the given callback when initialization completes.
 */
package com.veldevik.admob

import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.ads.AdType
import com.veldevik.ads.IAdUnit
import com.veldevik.util.PerpleLog

class HbrwAdMob{
    private val mTag = "HbrwAdMob"
    /**
     * Keyed by ad unit id alone, so one id maps to at most one unit whatever type later calls
     * pass.
     */
    private val mAdMobAdUnits = HashMap<String, IAdUnit>()

    /**
     * The type matters only when the id is not cached yet. For example, after createAd("x",
     * INTERSTITIAL), a call to loadAd("x", BANNER) loads the interstitial, and destroyAd("x",
     * BANNER) does nothing because the banner cast gives null.
     */
    private fun getAdUnit(adUnitId: String, adType: AdType): IAdUnit {
        var iAdUnit: IAdUnit? = mAdMobAdUnits[adUnitId]
        if (iAdUnit == null) {
            iAdUnit = when (adType) {
                AdType.APP_OPEN -> AdMobAppOpenAdUnit(adUnitId)
                AdType.REWARD_VIDEO -> AdMobRewardAdUnit(adUnitId)
                AdType.BANNER -> AdMobBannerAdUnit(adUnitId)
                AdType.INTERSTITIAL -> AdMobInterstitialAdUnit(adUnitId)
            }
            mAdMobAdUnits[adUnitId] = iAdUnit
        }
        return iAdUnit
    }

    fun createAd(adUnitId: String, adType: AdType, callback: SdkBinderCallback) {
        getAdUnit(adUnitId, adType).create(callback)
    }

    fun destroyAd(adUnitId: String, adType: AdType) {
        when (adType) {
            AdType.APP_OPEN -> {}
            AdType.REWARD_VIDEO -> {}
            AdType.BANNER -> {
                // An id that is not cached makes getAdUnit create a fresh banner unit here before
                // destroying it.
                val adMobAdUnit = getAdUnit(adUnitId, adType) as? AdMobBannerAdUnit
                adMobAdUnit?.destroy()
            }
            AdType.INTERSTITIAL -> {}
        }
    }

    fun initialize(sdkBinderCallback: SdkBinderCallback) {
        val mainActivity = HbrwSDK.getInstance().mainActivity
        // Both steps in this lambda run only after initialization completes, which is when the
        // status is available to report.
        MobileAds.initialize(mainActivity) { initializationStatus: InitializationStatus ->
            sdkBinderCallback.onFinish("success", "$initializationStatus")
            AppLovinSdk.getInstance(mainActivity).settings.setCreativeDebuggerEnabled(false)
        }
    }

    fun isLoadedAd(adUnitId: String, adType: AdType): Boolean {
        // Only app open units are checked, so every other type returns false even when its ad is
        // loaded.
        if (adType == AdType.APP_OPEN) {
            val adMobAdUnit = getAdUnit(adUnitId, adType) as? AdMobAppOpenAdUnit
            if (adMobAdUnit != null && adMobAdUnit.isLoaded) {
                return true
            }
        }
        return false
    }

    fun loadAd(adUnitId: String, adType: AdType) {
        getAdUnit(adUnitId, adType).load()
    }

    fun openAdInspector() {
        val mainActivity = HbrwSDK.getInstance().mainActivity
        // The inspector is opened from a block posted to the main looper, not directly on the
        // calling thread.
        Handler(Looper.getMainLooper()).post {
            MobileAds.openAdInspector(mainActivity) { adInspectorError: AdInspectorError? ->
                if (adInspectorError != null) {
                    PerpleLog.d(mTag, adInspectorError.toString())
                    PerpleLog.toast("AdMob 테스트 기기 등록이 필요합니다. [Admob Console > Settings > Test devices]")
                }
            }
        }
    }

    /**
     * The position is passed unchanged to banner units, and calls for any other type are ignored.
     */
    fun setPositionAd(adUnitId: String, adType: AdType, position: Int) {
        when (adType) {
            AdType.APP_OPEN -> {}
            AdType.REWARD_VIDEO -> {}
            AdType.BANNER -> {
                val adMobAdUnit = getAdUnit(adUnitId, adType) as? AdMobBannerAdUnit
                adMobAdUnit?.setBannerPosition(position)
            }
            AdType.INTERSTITIAL -> {}
        }
    }

    /**
     * A unit with no loaded ad reports "fail" through its own callback instead of showing
     * anything.
     */
    fun showAd(adUnitId: String, adType: AdType) {
        getAdUnit(adUnitId, adType).show()
    }
}
