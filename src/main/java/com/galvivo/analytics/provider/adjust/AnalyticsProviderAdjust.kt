/*
 * Connects the app's analytics adapter calls to the Adjust SDK. The provider JSON supplies the
 * key, the mappings from event name to token and the external-device-id flag, and each is read
 * lazily and cached. init fills providerEvent, builds the AdjustConfig, registers the global
 * callback parameters and starts the SDK. Later event, revenue, lifecycle and deeplink calls
 * depend on isEnable from the base adapter and on providerEvent, so an event name with no token is
 * dropped without a trace. When the external device ID feature is on, init delays the first
 * session and setCustomUserId ends that delay, so setCustomUserId has to come after init.
 */
package com.galvivo.analytics.provider.adjust

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustReferrerReceiver
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.galvivo.Analytics
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

object AnalyticsProviderAdjust : AnalyticsProviderAdapter(AnalyticsProviderAdapter.AnalyticsProviderType.ADJUST) {
    // Adjust configuration keys in the provider config
    private const val KEY_KEY = "@key"
    private const val KEY_EVENTS = "events"
    private const val KEY_EVENT = "event"
    private const val KEY_NAME = "@name"
    private const val KEY_VALUE = "@value"
    private const val KEY_FEATURES = "features"
    private const val KEY_EXTERNAL_DEVICE_ID = "externalDeviceId"
    private const val KEY_ENABLED = "@enabled"

    // Cached configuration values
    private val KEY: String by lazy { resolveAdjustKey() }
    /**
     * Each lazy value is computed on first access and then kept, so later changes to the provider
     * JSON are not picked up.
     */
    private val events: JSONArray by lazy { getEventConfigs() }
    private val isExternalDeviceIdEnabled: Boolean by lazy { isExternalDeviceIdFeatureEnabled() }

    /**
     * These are the callback parameter names that sendRevenueEvent attaches to revenue events.
     */
    object EventKeys {
        const val currency = "currency"
        const val orderId = "order_id"
        const val pid = "pid"
        const val price = "price"
        const val quantity = "quantity"
        const val revenue = "revenue"
        const val serverId = "server_id"
        const val title = "title"
    }

    /**
     * Resolves the Adjust key from Configuration or the provider config.
     * Priority: Configuration.adjustKey > provider config
     */
    private fun resolveAdjustKey(): String {
        // A blank Configuration.adjustKey falls back to "@key" in the provider JSON. If both are
        // missing the result is "", and init then returns false.
        return Configuration.adjustKey.takeIf { it.isNotBlank() }
            ?: getProviderJsonObject().optString(KEY_KEY, "")
    }

    /**
     * Extracts event configurations from the provider config.
     * Supports both single event and event array formats.
     */
    private fun getEventConfigs(): JSONArray {
        val providerConfig: JSONObject? = getProviderJsonObject().optJSONObject(KEY_EVENTS)

        // {"events":{"event":[a,b]}} returns the array as it is, and {"events":{"event":a}}
        // becomes the one-element array [a]. A missing "events" object or a missing "event" value
        // gives an empty array.
        return providerConfig?.optJSONArray(KEY_EVENT) ?: JSONArray().apply {
            providerConfig?.optJSONObject(KEY_EVENT)?.let { put(it) }
        }
    }

    /**
     * Checks if external device ID feature is enabled in the provider config.
     */
    private fun isExternalDeviceIdFeatureEnabled(): Boolean {
        // Comparing with true turns a missing "features" or "externalDeviceId" object (null) into
        // false.
        return getProviderJsonObject()
            .optJSONObject(KEY_FEATURES)
            ?.optJSONObject(KEY_EXTERNAL_DEVICE_ID)
            ?.optBoolean(KEY_ENABLED, false) == true
    }

    /**
     * Initializes event mappings from the provider config.
     */
    private fun setProviderEventData() {
        // Entries that are not objects are skipped. getString throws on a missing @name or @value,
        // and the catch skips that entry. A later entry with the same name overwrites the earlier
        // token.
        repeat(events.length()) { index ->
            events.optJSONObject(index)?.let { eventConfig ->
                try {
                    val eventName = eventConfig.getString(KEY_NAME)
                    val eventToken = eventConfig.getString(KEY_VALUE)

                    if (eventName.isNotBlank() && eventToken.isNotBlank()) {
                        providerEvent[eventName] = eventToken
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean {
        // The mappings are filled before the key check, so they exist even when init returns
        // false.
        setProviderEventData()

        if (KEY.isBlank()) {
            Log.e("HIVE", "Adjust key empty ")
            return false
        }

        // Only the REAL zone uses production; every other zone goes to sandbox.
        val environment = when (Configuration.zone) {
            HiveZoneType.REAL -> AdjustConfig.ENVIRONMENT_PRODUCTION
            else -> AdjustConfig.ENVIRONMENT_SANDBOX
        }

        val adjustConfig = AdjustConfig(HiveCoreInitializer.initContext, KEY, environment, true).apply {
            if (isExternalDeviceIdEnabled) {
                // This holds back the first session until setCustomUserId calls
                // endFirstSessionDelay.
                enableFirstSessionDelay()
            }
        }

        // A null did or analyticsId is not registered.
        did?.let { Adjust.addGlobalCallbackParameter(HiveKeys.KEY_did.value, it) }
        analyticsId?.let { Adjust.addGlobalCallbackParameter(HiveKeys.KEY_analyticsId.value, it) }

        // Add hive configuration parameters
        mapOf(
            HiveKeys.KEY_serverId.value to Configuration.serverId,
            HiveKeys.KEY_hiveCountry.value to Configuration.hiveCountry,
            HiveKeys.KEY_appId.value to Configuration.appId
        ).forEach { (key, value) ->
            Adjust.addGlobalCallbackParameter(key, value)
        }

        // This reads com.galvivo.Configuration, not the imported com.galvivo.core.Configuration
        // used everywhere else in this object.
        if (com.galvivo.Configuration.useLog) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE)
        }

        LoggerImpl.d("[AnalyticsProviderAdjust] init did $did, analyticsId : $analyticsId, serverId : ${Configuration.serverId}, hiveCountry : ${Configuration.hiveCountry}, appId : ${Configuration.appId}")

        Adjust.enable()
        Adjust.initSdk(adjustConfig)
        // The stored FCM registration id is sent as the push token, or "" when none is stored.
        Adjust.setPushToken(Property.INSTANCE.getValue("push.regid_fcm", ""), HiveCoreInitializer.initContext)
        // Handles a deeplink carried by the intent that launched the app.
        trackDeeplink(onCreateIntent)
        // Reports the foreground state right after init; later resumes come through onResume
        // below.
        Adjust.onResume()
        return true
    }

    /**
     * The property becomes a global callback parameter on all later Adjust events, even when
     * isEnable is false.
     */
    override fun onChangeProperty(key: String, value: String) {
        Adjust.addGlobalCallbackParameter(key, value)
    }

    override fun onNewIntent(intent: Intent?) {
        if (isEnable) {
            trackDeeplink(intent)
        }
    }

    override fun onPause() {
        if (isEnable) {
            Adjust.onPause()
        }
    }

    override fun onReferrerReceive(context: Context, intent: Intent) {
        // The referrer is forwarded whether or not isEnable is set.
        AdjustReferrerReceiver().onReceive(context, intent)
    }

    override fun onResume() {
        if (isEnable) {
            Adjust.onResume()
        }
    }

    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        if (isEnable) {
            val revenue = analyticsAdRevenue.revenue
            // Matching is done on the lowercased name, so "AdX" becomes "adx_sdk". Names that
            // match no case pass through unchanged, with their original casing.
            val adPlatform = when (analyticsAdRevenue.adPlatform.lowercase()) {
                "adx" -> "adx_sdk"
                "adiz" -> "admob_sdk"
                "daro" -> "admob_sdk"
                "ad(x)" -> "adx_sdk"
                else -> analyticsAdRevenue.adPlatform
            }

            val adRevenue = AdjustAdRevenue(adPlatform).apply {
                setRevenue(revenue, analyticsAdRevenue.currency)
                setAdRevenueUnit(analyticsAdRevenue.adUnitId)
                setAdRevenuePlacement(analyticsAdRevenue.adPlacement)
            }

            LoggerImpl.d("[AnalyticsProviderAdjust] sendAdRevenueEvent adPlatform $adPlatform, " +
                    "adUnitId : ${analyticsAdRevenue.adUnitId}, " +
                    "adPlacement : ${analyticsAdRevenue.adPlacement}, " +
                    "revenue : $revenue, " +
                    "currency : ${analyticsAdRevenue.currency}")

            Adjust.trackAdRevenue(adRevenue)
        }
    }

    override fun sendEvent(eventName: String) {
        // An event name with no token in providerEvent sends nothing.
        if (isEnable && providerEvent.isNotEmpty()) {
            providerEvent[eventName]?.let { eventToken ->
                LoggerImpl.d("[AnalyticsProviderAdjust] sendEvent : $eventName")
                Adjust.trackEvent(AdjustEvent(eventToken))
            }
        }
    }

    override fun sendEventWithAttributes(eventName: String, attributes: JSONObject) {
        if (isEnable && providerEvent.isNotEmpty()) {
            providerEvent[eventName]?.let { eventToken ->
                val adjustEvent = AdjustEvent(eventToken)

                // Process custom attributes
                val customAttributes = attributes.optJSONObject("customAttributes")
                customAttributes?.let {
                    val keys = it.keys()
                    while (keys.hasNext()) {
                        // A key that throws is skipped without stopping the loop. Values are
                        // converted with toString, so 3 becomes "3" and a nested object becomes
                        // its JSON text.
                        runCatching {
                            val key = keys.next()
                            val value = it.get(key).toString()
                            adjustEvent.addCallbackParameter(key, value)
                        }
                    }
                }

                LoggerImpl.d("[AnalyticsProviderAdjust] sendEventWithAttributes eventName : $eventName, original attributes :  $attributes, customAttributes : $customAttributes")

                Adjust.trackEvent(adjustEvent)
            }
        }
    }

    override fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
        if (isEnable) {
            // The event is sent only if eventName has a token.
            providerEvent[eventName]?.let { eventToken ->
                AdjustEvent(eventToken).apply {
                    setRevenue(analyticsRevenue.priceDouble, analyticsRevenue.currency)
                    // refId serves as both the deduplication id and the order_id callback
                    // parameter.
                    setDeduplicationId(analyticsRevenue.refId)

                    // Add revenue-specific parameters
                    addCallbackParameter(EventKeys.price, analyticsRevenue.priceDouble.toString())
                    addCallbackParameter(EventKeys.currency, analyticsRevenue.currency)
                    addCallbackParameter(EventKeys.orderId, analyticsRevenue.refId)
                    addCallbackParameter(EventKeys.pid, analyticsRevenue.pid)
                    addCallbackParameter(EventKeys.title, analyticsRevenue.title)
                    addCallbackParameter(EventKeys.serverId, Configuration.serverId)
                    addCallbackParameter(EventKeys.quantity, analyticsRevenue.itemCount.toString())
                    addCallbackParameter(EventKeys.revenue, analyticsRevenue.revenue.toString())

                    LoggerImpl.d("[AnalyticsProviderAdjust] sendRevenueEvent event token : $eventToken")

                    Adjust.trackEvent(this)
                }
            }
        }
    }

    override fun sendStandardEvent(standardEventType: AnalyticsProviderAdapter.StandardEventType, attributes: Map<String, Any?>) {
        // The log line is written even when the tracker is disabled.
        LoggerImpl.d("[AnalyticsProviderAdjust] sendStandardEvent standardEventType : ${standardEventType.value}, attributes : $attributes")

        if (isEnable) {
            // SIGN_IN is the only supported type. It maps to the LOGIN event name, which still
            // needs a token in providerEvent.
            val eventName = when (standardEventType) {
                AnalyticsProviderAdapter.StandardEventType.SIGN_IN -> AnalyticsImpl.AnalyticsDefineEvent.LOGIN.value
                else -> null
            }

            val eventToken = eventName?.let { providerEvent[it] }
            if (eventToken != null) {
                Adjust.trackEvent(AdjustEvent(eventToken))
            } else {
                LoggerImpl.d("[AnalyticsProviderAdjust] sendStandardEvent not support event name : ${standardEventType.value}")
            }
        }
    }

    override fun setConsent(settings: Map<String, String>) {
        // Determine user consent from settings
        val adUserData = settings["ad_user_data"] == "granted"
        val adPersonalization = settings["ad_personalization"] == "granted"

        // Example: ad_user_data "granted" and ad_personalization "denied" take the else branch,
        // which sends sharing true with options "1" and "0" and measurement consent false. When
        // both are denied, only sharing false is sent and measurement consent is not touched.
        if (!adUserData && !adPersonalization) {
            // Neither ad user data nor ad personalization is consented
            LoggerImpl.d("[AnalyticsProviderAdjust] setConsent: trackThirdPartySharing false")
            Adjust.trackThirdPartySharing(AdjustThirdPartySharing(false))
        } else {
            LoggerImpl.d("[AnalyticsProviderAdjust] setConsent: adUserData($adUserData), adPersonalization($adPersonalization) ")
            AdjustThirdPartySharing(true).apply {
                addGranularOption("google_dma", "ad_user_data", if (adUserData) "1" else "0")
                addGranularOption("google_dma", "ad_personalization", if (adPersonalization) "1" else "0")
                Adjust.trackThirdPartySharing(this)
                Adjust.trackMeasurementConsent(adPersonalization)
            }
        }
    }

    override fun setCustomUserId(userId: String?) {
        // TextUtils.isEmpty treats null and "" as empty. "  " is still stored as vid, but the
        // isNotBlank check below keeps it from becoming the external device ID.
        if (!TextUtils.isEmpty(userId)) {
            Adjust.addGlobalCallbackParameter("vid", userId)
        } else {
            Adjust.removeGlobalCallbackParameter("vid")
        }

        if (isExternalDeviceIdEnabled) {
            userId?.takeIf { it.isNotBlank() }?.also { externalId ->
                Adjust.setExternalDeviceIdInDelay(externalId)
            }
            // This is called even for a null or blank userId, so the delayed first session then
            // starts without an external ID.
            Adjust.endFirstSessionDelay()
        }
    }

    @Throws(IOException::class)
    override fun setEnableTracker(enable: Boolean) {
        // The base adapter's state is updated before the SDK is switched, so isEnable matches the
        // SDK afterwards.
        super.setEnableTracker(enable)
        if (enable) {
            Adjust.enable()
        } else {
            Adjust.disable()
        }
    }

    fun trackDeeplink(intent: Intent?) {
        // An intent without a data URI is ignored. The deeplink is processed with the init
        // context, not the caller's context.
        intent?.data?.let { uri ->
            Adjust.processDeeplink(AdjustDeeplink(uri), HiveCoreInitializer.initContext)
        }
    }
}
