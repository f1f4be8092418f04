/*
 * Wraps the Google Mobile Ads SDK so callers can create, load, show, position and destroy ads
 * using a string ad unit ID and an AdType. Per-unit calls look up a concrete ad unit object in a
 * map, creating and caching it on first use. Initialization runs on a background thread and
 * reports through a status and message callback that is posted to the main thread. The same
 * main-thread handler also carries the ad inspector call.
 */
package com.veldevik.google

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.applovin.sdk.AppLovinSdk
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.veldevik.HbrwSDK
import com.veldevik.ads.AdType
import com.veldevik.ads.IAdUnit
import com.veldevik.ads.admob.AdMobAppOpenAdUnit
import com.veldevik.ads.admob.AdMobBannerAdUnit
import com.veldevik.ads.admob.AdMobInterstitialAdUnit
import com.veldevik.ads.admob.AdMobRewardAdUnit
import com.veldevik.util.HbrwLog

import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig

class HbrwAdMob {

    private val tag = "HbrwAdMob"
    /**
     * Bound to the main looper, so anything posted here, including result callbacks, runs on the
     * UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by ID alone, so if an ID is first used with one AdType, later calls with another type
     * reuse that first object and the type-specific casts below yield null.
     */
    private val adMobAdUnits = HashMap<String, IAdUnit>()

    /**
     * Returns the cached unit for the ID, or builds one matching adType and stores it, so repeated
     * calls share one object.
     */
    private fun getAdUnit(
        adUnitId: String,
        adType: AdType,
    ): IAdUnit {
        val adUnit = adMobAdUnits[adUnitId]

        return if (adUnit == null) {
            val adMobAd = when (adType) {
                AdType.APP_OPEN -> AdMobAppOpenAdUnit(adUnitId)
                AdType.INTERSTITIAL -> AdMobInterstitialAdUnit(adUnitId)
                AdType.REWARD_VIDEO -> AdMobRewardAdUnit(adUnitId)
                AdType.BANNER -> AdMobBannerAdUnit(adUnitId)
            }

            adMobAdUnits[adUnitId] = adMobAd
            adMobAd
        } else {
            adUnit
        }
    }

    /**
     * Reads the app ID from manifest meta-data and returns an empty string when the meta-data
     * bundle or key is absent.
     */
    private fun getAppId(context: Context): String {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val bundle = appInfo.metaData
        val applicationId = bundle?.getString("com.google.android.gms.ads.APPLICATION_ID")

        return applicationId ?: ""
    }

    fun createAd(
        adUnitId: String,
        adType: AdType,
        callback: (status: String, message: String) -> Unit,
    ) {
        getAdUnit(adUnitId = adUnitId, adType = adType).create(callback)
    }

    fun destroyAd(adUnitId: String, adType: AdType) {
        when (adType) {
            // Only banners have a destroy step here; the other types do nothing and are not looked
            // up.
            AdType.BANNER -> (getAdUnit(adUnitId = adUnitId, adType = adType) as? AdMobBannerAdUnit)?.destroy()
            AdType.APP_OPEN -> {}
            AdType.INTERSTITIAL -> {}
            AdType.REWARD_VIDEO -> {}
        }
    }

    fun initialize(onResult: (status: String, message: String) -> Unit) {
        // With no SDK instance this returns without ever calling onResult.
        val hbrwSDK = HbrwSDK.getInstance() ?: return
        val activity = hbrwSDK.mainActivity

        Thread {
            // Already initialized: report straight back instead of initializing again
            if (MobileAds.isInitialized) {
                handler.post { onResult("success", MobileAds.initializationStatus.toString()) }
                return@Thread
            }

            val applicationId = getAppId(activity)
            val bundle = Bundle()
            // Unspecified content rating, one registered test device ID, and default
            // personalization.
            val requestConfiguration = RequestConfiguration(
                RequestConfiguration.ContentRating.MAX_AD_CONTENT_RATING_UNSPECIFIED,
                arrayListOf("B3EEABB8EE11C2BE770B684D95219ECB"),
                RequestConfiguration.PersonalizationState.DEFAULT,
            )
            val initializationConfig = InitializationConfig(applicationId, requestConfiguration, bundle)

            // The result is posted to the main thread and always reported as "success", with the
            // SDK status text as the message; the AppLovin creative debugger is switched off after
            // each fresh initialization.
            MobileAds.initialize(activity, initializationConfig) { initResult ->
                handler.post {
                    onResult("success", initResult.toString())

                    val applovinSDK = AppLovinSdk.getInstance(activity)
                    applovinSDK.settings.isCreativeDebuggerEnabled = false
                }
            }
        }.start()
    }

    fun isLoadedAd(
        adUnitId: String,
        adType: AdType,
    ): Boolean {
        // Only app-open units report a real loaded state; every other type returns false.
        return when (adType) {
            AdType.APP_OPEN -> (getAdUnit(adUnitId = adUnitId, adType = adType) as? AdMobAppOpenAdUnit)?.isLoaded() ?: false
            AdType.INTERSTITIAL -> false
            AdType.REWARD_VIDEO -> false
            AdType.BANNER -> false
        }
    }

    fun loadAd(adUnitId: String, adType: AdType) {
        getAdUnit(adUnitId = adUnitId, adType = adType).load()
    }

    fun openAdInspector() {
        // The inspector is opened from the main thread; on failure the error is logged and a toast
        // asks for the device to be registered as a test device.
        handler.post {
            MobileAds.openAdInspector { adInspectorError ->
                // An error means the inspector could not open, e.g. the device is not a registered test device
                if (adInspectorError != null) {
                    handler.post {
                        HbrwLog.d(tag, adInspectorError.toString())
                        HbrwLog.toast("AdMob 테스트 기기 등록이 필요합니다. [Admob Console > Settings > Test devices]")
                    }
                }
            }
        }
    }

    fun setPositionAd(adUnitId: String, adType: AdType, position: Int) {
        when (adType) {
            // The position value is passed unchanged to the banner, and other ad types ignore it.
            AdType.BANNER -> {
                (getAdUnit(adUnitId = adUnitId, adType = adType) as? AdMobBannerAdUnit)?.setBannerPosition(position)
            }
            AdType.APP_OPEN -> {}
            AdType.INTERSTITIAL -> {}
            AdType.REWARD_VIDEO -> {}
        }
    }

    /**
     * Like loadAd, this creates and caches the unit if the ID has not been seen before.
     */
    fun showAd(adUnitId: String, adType: AdType) {
        getAdUnit(adUnitId = adUnitId, adType = adType).show()
    }
}
