/*
 * Defines the base for analytics provider adapters, plus a companion that fans calls out to them.
 * Each subclass instance registers itself in providerMap by its type when it is constructed. Most
 * companion methods then loop over that map, while initializeProviders, onReferrerReceives and
 * setConsent look instances up through AnalyticsModule instead. The intent given to onCreate is
 * kept and passed to each provider's init, so onCreate has to run before initializeProviders for
 * providers to see it. Per-provider settings are read lazily from the Hive config.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galvivo.Analytics
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import java.io.IOException
import org.json.JSONObject

/**
 * Subclasses must supply init, onReferrerReceive and the plain, attribute, revenue and ad revenue
 * senders. Every other hook defaults to a no-op, or to a flag update for setEnableTracker and
 * trackUnder13.
 */
abstract class AnalyticsProviderAdapter(val providerType: AnalyticsProviderType) {

    /**
     * These value strings are matched case-insensitively against provider names in setConsent and
     * setEnableProvider, and against the Hive config keys.
     */
    enum class AnalyticsProviderType(val value: String) {
        ADJUST("Adjust"), APPSFLYER("AppsFlyer"), SINGULAR("Singular"), FIREBASE("Firebase"), AIRBRIDGE("Airbridge")
    }

    enum class StandardEventType(val value: String) {
        SIGN_IN("SignIn"),
        SIGN_OUT("SignOut"),
        PURCHASE_START("PurchaseStart"),
        PURCHASE_FINISH("PurchaseFinish"),
        PURCHASE_CANCELED("PurchaseCanceled"),
        SUBSCRIBE("Subscribe"),
        AD_IMPRESSION("AdImpression"),
        AD_CLICK("AdClick"),
        REVIEW("Review"),
        SHARE("Share"),
        NONE("None")
    }

    companion object {
        /**
         * Held from onCreate until initializeProviders passes it to each provider's init. It stays
         * null if onCreate was never called.
         */
        private var createIntent: Intent? = null

        /**
         * Filled only by the instance init block, with one entry per type, so a later instance of
         * the same type replaces the earlier one in every broadcast.
         */
        private val providerMap = HashMap<AnalyticsProviderType, AnalyticsProviderAdapter>()

        fun getInstance(providerType: AnalyticsProviderType): AnalyticsProviderAdapter? {
            return AnalyticsModule.getProvider(providerType)?.getProviderModuleInstance()
        }

        fun onCreate(intent: Intent?) {
            createIntent = intent
        }

        /**
         * Goes through every provider type, skips those AnalyticsModule returns no instance for,
         * and stores each init result as that instance's isEnable flag.
         */
        fun initializeProviders(did: String?, analyticsId: String?) {
            AnalyticsProviderType.values().forEach { provider ->
                val instance = getInstance(provider)
                if (instance != null) {
                    instance.isEnable = instance.init(did, analyticsId, createIntent)
                }
            }
        }

        /**
         * The broadcast methods reach only constructed instances and do not check isEnable here,
         * so any gating is left to each provider.
         */
        fun onNewIntent(intent: Intent?) {
            providerMap.values.forEach {
                it.onNewIntent(intent)
            }
        }

        fun onResumed() {
            providerMap.values.forEach {
                it.onResume()
            }
        }

        fun onPaused() {
            providerMap.values.forEach {
                it.onPause()
            }
        }

        fun onReferrerReceives(context: Context, intent: Intent) {
            AnalyticsProviderType.values().forEach { provider ->
                val instance = getInstance(provider)
                if (instance != null) {
                    instance.onReferrerReceive(context, intent)
                }
            }
        }

        fun setConsent(providerName: String, settings: Map<String, String>) {
            // Compares lowercased names, so "appsflyer" selects APPSFLYER. A name that matches no
            // type is silently ignored.
            val type = AnalyticsProviderType.values().find { it.value.lowercase() == providerName.lowercase() }
            if (type != null) {
                val instance = getInstance(type)
                instance?.setConsent(settings)
            }
        }

        fun setCustomUserId(userId: String?) {
            providerMap.values.forEach { it.setCustomUserId(userId) }
        }

        @Throws(IOException::class)
        fun setEnableProvider(providerName: String, isEnable: Boolean) {
            AnalyticsProviderType.values().forEach {
                // Unlike setConsent, this looks the instance up in providerMap, so a provider that
                // was never constructed is skipped without error.
                if (it.value.equals(providerName, true)) {
                    val instance = providerMap[it]
                    instance?.setEnableTracker(isEnable)
                }
            }
        }

        fun onChangeProperty(key: String, value: String) {
            providerMap.values.forEach {
                it.onChangeProperty(key, value)
            }
        }

        fun sendEvents(eventName: String) {
            providerMap.values.forEach {
                it.sendEvent(eventName)
            }
        }

        fun sendEventWithAttributes(eventName: String, attributes: JSONObject) {
            providerMap.values.forEach {
                it.sendEventWithAttributes(eventName, attributes)
            }
        }

        fun sendRevenueEvents(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
            providerMap.values.forEach {
                it.sendRevenueEvent(eventName, analyticsRevenue)
            }
        }

        fun sendAdRevenueEvents(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
            providerMap.values.forEach {
                it.sendAdRevenueEvent(analyticsAdRevenue)
            }
        }

        fun sendStandardEvents(standardEventType: StandardEventType, customAttribute: Map<String, Any>? = null) {
            providerMap.values.forEach {
                it.sendStandardEvent(standardEventType, customAttribute)
            }
        }

        fun sendStandardRevenueEvents(standardEventType: StandardEventType, analyticsRevenue: Analytics.AnalyticsRevenue) {
            providerMap.values.forEach {
                it.sendStandardRevenueEvent(standardEventType, analyticsRevenue)
            }
        }

        fun sendAdStandardEvents(adData: JSONObject) {
            // A missing eventType yields an empty string here and falls through to the warning
            // branch. Matching uses the lowercased value, so "AdClick" or "click" map to AD_CLICK
            // and "AdImpression" maps to AD_IMPRESSION.
            when (adData.optString("eventType").lowercase()) {
                "click", "adclick" -> {
                    val type = StandardEventType.AD_CLICK
                    // The whole adData object, including its eventType key, is passed on as the
                    // attribute map.
                    val map = Android.jsonToMap(adData) as Map<String, Any>
                    providerMap.values.forEach {
                        it.sendAdStandardEvent(type, map)
                    }
                }
                "adimpression" -> {
                    val type = StandardEventType.AD_IMPRESSION
                    val map = Android.jsonToMap(adData) as Map<String, Any>
                    providerMap.values.forEach {
                        it.sendAdStandardEvent(type, map)
                    }
                }
                else -> {
                    Log.w("Hive", "[AnalyticsProviderAdapter] sendAdStandardEvents event type is 'NONE'.")
                }
            }
        }

        fun setAgeGateUnder13() {
            providerMap.values.forEach {
                it.trackUnder13()
            }
        }
    }

    /**
     * Set from init's return value in initializeProviders, and later changed by setEnableTracker.
     */
    var isEnable: Boolean = false

    /**
     * Computed once on first read, so later config changes are not picked up.
     */
    val providerJsonObject: JSONObject by lazy {
        getProviderFromHiveConfig()
    }

    val providerEvent: MutableMap<String, String> = mutableMapOf()

    init {
        // Registers the instance so the companion broadcasts reach it without a separate
        // registration call.
        providerMap[providerType] = this
    }

    // 각 provider 들에게서 공통으로 사용되는 값
    var isTrackUnder13: Boolean = false

    /**
     * Scans the config's provider keys for one equal to providerType.value, ignoring case. If the
     * config is null, no key matches, or reading throws, it returns an empty object.
     */
    open fun getProviderFromHiveConfig(): JSONObject {
        HiveLifecycle.getHiveConfigProviders()?.let {
            try {
                val keys = it.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (key.equals(providerType.value, true)) {
                        return it.getJSONObject(key)
                    }
                }
            } catch (e: Exception) {
            }
        }
        return JSONObject()
    }

    @Throws(IOException::class)
    open fun setEnableTracker(enable: Boolean) {
        this.isEnable = enable
    }

    /**
     * The returned Boolean becomes isEnable. onCreateIntent is the intent saved by onCreate and
     * may be null.
     */
    abstract fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean

    open fun onNewIntent(intent: Intent?) {
        // onNewIntent 를 사용하는 provider
    }

    open fun onResume() {
        // onResume 를 사용하는 provider
    }

    open fun onPause() {
        // onPause 를 사용하는 provider
    }

    abstract fun onReferrerReceive(context: Context, intent: Intent)

    open fun setConsent(settings: Map<String, String>) {
        // consent 설정을 사용하는 provider
    }

    open fun setCustomUserId(userId: String?) {
        // CustomUserId 를 사용하는 provider
    }

    open fun onChangeProperty(key: String, value: String) {
        // onChangeProperty 를 사용하는 provider
    }

    abstract fun sendEvent(eventName: String)

    abstract fun sendEventWithAttributes(eventName: String, attributes: JSONObject)

    abstract fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue)

    abstract fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue)

    open fun sendStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any>? = null) {
        // standard event 를 지원하는 provider
    }

    open fun sendStandardRevenueEvent(standardEventType: StandardEventType, analyticsRevenue: Analytics.AnalyticsRevenue) {
        // standard revenue event 를 지원하는 provider
    }

    open fun sendAdStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any>? = null) {
        // ad standard event 를 지원하는 provider
    }

    /**
     * Sets the shared flag for subclasses to read. Nothing in this class clears it again.
     */
    open fun trackUnder13() {
        isTrackUnder13 = true
    }
}
