/*
 * Wraps the AppLovin SDK behind string ad unit ids. initialize reads the SDK key from the app
 * manifest meta-data and starts the SDK with MAX mediation, reporting through onResult. createAd,
 * loadAd and showAd each fetch or build an IAdUnit in a per-id cache and forward the call to it,
 * so repeated calls with one id reach the same unit. Only rewarded video units are built; for
 * other types the unit is null and the call does nothing. Both initialize and the key lookup
 * depend on HbrwSDK having an instance with a main activity.
 */
package com.veldevik.ads

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.veldevik.HbrwSDK
import com.veldevik.ads.applovin.AppLovinRewardAdUnit
import com.veldevik.util.HbrwLog

object HbrwAppLovin {
    private const val mTag: String = "HbrwAppLovin"

    /**
     * An id can map to null when its type was unsupported; get then returns null, so a later call
     * for that id tries to build a unit again.
     */
    private val mAppLovinAdUnits : HashMap<String, IAdUnit?> = HashMap()

    fun openAdInspector() {
        // Posting to the main looper lets callers use this from any thread; nothing happens if
        // HbrwSDK has no instance.
        Handler(Looper.getMainLooper()).post {
            val instance = HbrwSDK.getInstance()
            if (instance != null) {
                val sdk: AppLovinSdk = AppLovinSdk.getInstance(instance.mainActivity)
                sdk.showMediationDebugger()
            }
        }
    }

    /**
     * A cached unit is returned whatever adType is passed, so an id first built as REWARD_VIDEO
     * stays a rewarded unit. A miss stores the result even when it is null.
     */
    private fun getAdUnit(adUnitId: String, adType: AdType): IAdUnit? {
        var adUnit: IAdUnit? = mAppLovinAdUnits.get(adUnitId)
        if (adUnit == null) {
            when (adType) {
                AdType.REWARD_VIDEO -> adUnit = AppLovinRewardAdUnit(adUnitId)
                else -> {
                    HbrwLog.d(mTag, "Unsupported AdType: " + adType)
                }
            }
            mAppLovinAdUnits.put(adUnitId, adUnit)
        }
        return adUnit
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun readSdkKeyFromManifest(): String? {
        // Returns null when HbrwSDK has no instance; otherwise the package lookup can throw
        // NameNotFoundException.
        val context: Context = HbrwSDK.getInstance()?.mainActivity ?: return null
        val pm: PackageManager = context.getPackageManager()
        val appInfo: ApplicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
        val metaData: Bundle? = appInfo.metaData
        if (metaData != null) {
            return metaData.getString("applovin.sdk.key")
        }
        return null
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun initialize(onResult: (String, String) -> Unit) {
        // Returns without ever calling onResult when HbrwSDK has no instance.
        val instance = HbrwSDK.getInstance() ?: return
        val context: Context = instance.mainActivity
        val sdkKey: String? = readSdkKeyFromManifest()
        // A missing or empty key reports FAIL and skips SDK initialization entirely.
        if (sdkKey.isNullOrEmpty()) {
            onResult.invoke(AdState.FAIL, "AppLovin SDK Key not found in AndroidManifest meta-data (applovin.sdk.key).")
            return
        }

        val initConfig: AppLovinSdkInitializationConfiguration =
            AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .build()

        // Completion reports the literal "success" with the configuration's string form as the
        // message.
        AppLovinSdk.getInstance(context).initialize(initConfig) { configuration: AppLovinSdkConfiguration ->
            onResult.invoke("success", configuration.toString())
        }
    }

    fun createAd(adUnitId: String, adType: AdType, callback: (String, String) -> Unit) {
        val adUnit = getAdUnit(adUnitId, adType)
        // When the type is unsupported there is no unit, so the callback is never registered.
        adUnit?.create(callback)
    }

    fun loadAd(adUnitId: String, adType: AdType) {
        val adUnit = getAdUnit(adUnitId, adType)
        adUnit?.load()
    }

    fun showAd(adUnitId: String, adType: AdType) {
        val adUnit = getAdUnit(adUnitId, adType)
        adUnit?.show()
    }
}
