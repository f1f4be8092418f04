/*
 * Adapts the shared analytics provider interface to the Airbridge SDK. Settings are read lazily,
 * preferring non-blank Configuration values over the provider JSON. init fills the providerEvent
 * name map, builds the SDK options, initializes the SDK on the recent activity's Application, sets
 * device aliases and only then starts tracking. The send methods turn Hive event types and revenue
 * objects into Airbridge categories and attribute maps, and each returns early when isEnable is
 * false. Deep links from the launch intent or a new intent reach HiveLifecycle.onProcessUri as
 * strings.
 */
package com.galvivo.analytics.provider.airbridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeLogLevel
import co.ab180.airbridge.AirbridgeOptionBuilder
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

object AnalyticsProviderAirbridge : AnalyticsProviderAdapter(
    AnalyticsProviderAdapter.AnalyticsProviderType.AIRBRIDGE) {

    /**
     * Keys looked up in providerJsonObject: the @-prefixed ones hold single settings or an event's
     * fields, while events and event locate the nested event entries.
     */
    private const val KEY_appName = "@appName"
    private const val KEY_key = "@key"
    private const val KEY_secretId = "@secretId"
    private const val KEY_secret = "@secret"
    private const val KEY_events = "events"
    private const val KEY_event = "event"
    private const val KEY_name = "@name"
    private const val KEY_value = "@value"

    /**
     * Each value is computed once, on first access, so changes to Configuration or the provider
     * JSON after that point are not seen.
     */
    private val keyValue: String by lazy { readKey() }
    private val appNameValue: String by lazy { readAppName() }
    private val secretIdValue: String by lazy { readSecretId() }
    private val secretValue: String by lazy { readSecret() }
    private val eventsValue: JSONArray by lazy { readProviderEvents() }

    /**
     * Uses Configuration.airbridgeKey when it is non-null and not blank, otherwise the JSON
     * string, otherwise an empty string; a configured key of only spaces falls through to the JSON
     * value. readAppName, readSecretId and readSecret follow the same order.
     */
    private fun readKey():String {
        return Configuration.airbridgeKey.takeIf { it.isNullOrBlank().not() } ?:
        providerJsonObject.optString(KEY_key, "")
    }

    private fun readAppName():String {
        return Configuration.airbridgeAppName.takeIf { it.isNullOrBlank().not() } ?:
        providerJsonObject.optString(KEY_appName, "")
    }

    private fun readSecretId():String {
        return Configuration.airbridgeSecretId.takeIf { it.isNullOrBlank().not() } ?:
        providerJsonObject.optString(KEY_secretId, "")
    }

    private fun readSecret():String {
        return Configuration.airbridgeSecret.takeIf { it.isNullOrBlank().not() } ?:
        providerJsonObject.optString(KEY_secret, "")
    }

    /**
     * Accepts events.event either as an array or as a single object. A single object is wrapped in
     * a new one-element array, and a missing events object or event entry gives an empty array, so
     * callers can always iterate.
     */
    private fun readProviderEvents():JSONArray {
        val eventJSONObject = providerJsonObject.optJSONObject(KEY_events)
        val result = eventJSONObject?.optJSONArray(KEY_event)
        if(result != null) {
            return result
        }else{
            val array = JSONArray()
            val jsonObject = eventJSONObject?.optJSONObject(KEY_event)
            if(jsonObject != null) {
                array.put(jsonObject)
            }
            return array
        }
    }

    private fun setProviderEventData() {
        for (index in 0 until eventsValue.length()) {
            val jsonObject = eventsValue.optJSONObject(index)
            try {
                val name = jsonObject?.getString(KEY_name)
                val value = jsonObject?.getString(KEY_value)
                if(name.isNullOrBlank().not() && value.isNullOrBlank().not()){
                    providerEvent[name!!] = value!!
                }
            } catch (e: Exception) {
                // entries without a name or value are skipped
            }
        }
    }

    /**
     * When handleDeferredDeeplink returns true, the intent is not examined and the link goes only
     * to the lambda given to that call. Otherwise a non-null intent is passed to handleDeeplink,
     * whose callback forwards the link.
     */
    private fun trackDeeplink(intent: Intent?) {
        if(Airbridge.Interface.handleDeferredDeeplink { uri -> processDeferredUri(uri) }) return
        LoggerImpl.d("[AnalyticsProviderAirbridge] trackDeeplink handleDeeplink intent " + intent)
        if (intent != null) {
            Airbridge.Interface.handleDeeplink(intent) { uri -> processUri(uri) }
        } else {
            LoggerImpl.d("[AnalyticsProviderAirbridge] trackDeeplink handleDeeplink intent is null")
        }
    }

    /**
     * The parameter is nullable, so only a non-null Uri is forwarded, as a string.
     */
    private fun processDeferredUri(deferredDeeplinkUri: Uri?) {
        LoggerImpl.d("[AnalyticsProviderAirbridge] trackDeeplink handleDeferredDeeplink uri " + deferredDeeplinkUri)
        if (deferredDeeplinkUri != null) {
            val uri = deferredDeeplinkUri.toString()
            HiveLifecycle.onProcessUri(uri)
        }
    }

    private fun processUri(deeplinkUri: Uri) {
        LoggerImpl.d("[AnalyticsProviderAirbridge] trackDeeplink handleDeeplink uri " + deeplinkUri)
        val uri = deeplinkUri.toString()
        HiveLifecycle.onProcessUri(uri)
    }

    /**
     * Links from later intents are handled only while isEnable is true; init handles the launch
     * intent itself.
     */
    override fun onNewIntent(intent: Intent?) {
        if (isEnable) {
            trackDeeplink(intent)
        }
    }

    /**
     * Calls the base implementation, then turns the SDK itself on or off to match the flag.
     */
    @Throws(IOException::class)
    override fun setEnableTracker(enable: Boolean) {
        super.setEnableTracker(enable)
        Airbridge.Interface.apply {
             if (enable)
                enableSDK()
            else disableSDK()
        }
    }

    /**
     * After the base call, SDK tracking is stopped; setConsent skips its startTracking while
     * isTrackUnder13 is true.
     */
    override fun trackUnder13() {
        super.trackUnder13()
        Airbridge.Interface.stopTracking()
    }

    /**
     * A null or blank id clears the stored user ID instead of setting an empty one.
     */
    override fun setCustomUserId(userId: String?) {
        // 설정된 userId 가 없으면, 사용하지 않는 profile
        if (userId.isNullOrBlank()) {
            Airbridge.Interface.clearUserID()
        } else {
            Airbridge.Interface.setUserID(userId)
        }
    }

    /**
     * Encodes a flag as the string 1 or 0 for device alias values.
     */
    private fun toConvertString(toBoolean: Boolean): String {
        return if (toBoolean) "1" else "0"
    }

    /**
     * Each changed property is sent as a device alias under the same key.
     */
    override fun onChangeProperty(key:String, value: String) {
        Airbridge.Interface.setDeviceAlias(key,value)
    }

    override fun onReferrerReceive(context: Context, intent: Intent) {
    }

    /**
     * providerEvent is filled first, so event mapping is loaded even when init then returns false.
     * It returns false without initializing the SDK when the key or app name is blank, or when no
     * Hive activity is initialized.
     */
    override fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean {
        setProviderEventData()
        if (keyValue.isBlank()) {
            Log.i("HIVE","Airbridge key empty ")
            return false
        }
        if (appNameValue.isBlank()) {
            Log.i("HIVE","Airbridge app name empty ")
            return false
        }

        var validSignature = true // 기본적으로 true
        // Only a mask is logged, never the secret itself; an empty mask shows the secret is blank.
        val maskedSecret = if (secretValue.isBlank()) "" else "****"

        // The SDK signature is set below only when both the secret id and the secret are
        // non-blank; one blank value skips it but does not stop init.
        if (secretIdValue.isBlank() || secretValue.isBlank()) {
            LoggerImpl.d("[AnalyticsProviderAirbridge] more than one of setSDKSignature value is empty. ( $secretIdValue, $maskedSecret )")
            validSignature = false

        } else {
            LoggerImpl.d("[AnalyticsProviderAirbridge] setSDKSignature value ( $secretIdValue, $maskedSecret )")
        }

        // Maps the configured market code to an Airbridge market identifier; for example ON yields
        // oneStore, while an unknown code gives an empty string and no identifier is set.
        val appMarketIdentifier = when (Configuration.market) {
            "GO" -> "playStore"
            "HU" -> "huaweiStore"
            "ON" -> "oneStore"
            "GA" -> "galaxyStore"
            else -> ""
        }

        // airbridge init build process
        if (HiveActivity.isActivityInitialized()){
            val option = AirbridgeOptionBuilder(appNameValue, keyValue).apply {
                if (validSignature) {
                    setSDKSignature(secretIdValue, secretValue)
                }
                // Auto-start is off so that the device aliases below are set before startTracking
                // is called explicitly.
                setSDKEnabled(true)
                // tracking is started explicitly once the device aliases are set
                setAutoStartTrackingEnabled(false)
                // Debug SDK logging is enabled only in the TEST and SANDBOX zones.
                if (Configuration.zone == HiveZoneType.TEST || Configuration.zone == HiveZoneType.SANDBOX) setLogLevel(AirbridgeLogLevel.DEBUG)
                if (appMarketIdentifier.isNotEmpty()) {
                    setAppMarketIdentifier(appMarketIdentifier)
                }
            }.build()

            // The SDK is initialized with the Application of the most recent Hive activity, which
            // the check above requires to exist.
            Airbridge.Interface.run {
                val applicationUsedInActivity =
                    HiveActivity.recentActivity.application
                initializeSDK(applicationUsedInActivity, option)
                // did and analyticsId aliases are set only when non-null; appId, serverId and
                // hiveCountry are set every time.
                did?.let { setDeviceAlias(HiveKeys.KEY_did.value, it) }
                analyticsId?.let{setDeviceAlias(HiveKeys.KEY_analyticsId.value,it)}
                setDeviceAlias(HiveKeys.KEY_appId.value,Configuration.appId)
                setDeviceAlias(HiveKeys.KEY_serverId.value,Configuration.serverId)
                setDeviceAlias(HiveKeys.KEY_hiveCountry.value,Configuration.hiveCountry)
                LoggerImpl.d("[AnalyticsProviderAirbridge] init did $did, analyticsId : $analyticsId, serverId : ${Configuration.serverId}, hiveCountry : ${Configuration.hiveCountry}, appId : ${Configuration.appId}")
                startTracking()
                // The launch intent's deep link is handled only after tracking has started.
                trackDeeplink(onCreateIntent)

            }
        } else {
            LoggerImpl.d("HIVE","[AnalyticsProviderAirbridge] init fail. HiveActivity is not initialized.")
            return false
        }

        // Push Key 등록.
        val pushregid_fcm = Property.INSTANCE.getValue("push.regid_fcm","")
        if(!pushregid_fcm.isNullOrEmpty()) {
            LoggerImpl.d("[AnalyticsProviderAirbridge] init registerPushToken : $pushregid_fcm")
            Airbridge.Interface.registerPushToken(pushregid_fcm)
        }

        return true
    }

    /**
     * Only the exact string granted counts as consent; a missing key or any other value encodes 0.
     * For example ad_user_data granted with no ad_personalization gives adUserData 1 and
     * adPersonalization 0, and eea is 1 only for an EEA country.
     */
    override fun setConsent(settings: Map<String, String>) {
        val isAdUserData = settings["ad_user_data"] == "granted"
        val isAdPersonalization = settings["ad_personalization"] == "granted"
        Airbridge.Interface.run{
            setDeviceAlias("eea", if (Configuration.isEEACountry()){"1"}else{"0"})
            setDeviceAlias("adUserData", toConvertString(isAdUserData))
            setDeviceAlias("adPersonalization", toConvertString(isAdPersonalization))
            // startTracking runs again here, after the consent aliases are set, unless tracking is
            // disabled or was stopped for an under-13 user.
            if (isEnable && !isTrackUnder13) startTracking()
        }
    }

    /**
     * 일반 이벤트 전달
     * @param standardEventType StandardEventType : standard event.
     * @param attributes Map<String, Any>: Event 전달 Map 이며, pair 구조로 되어 있다. first 는 key, second 는 value
     *
     */
    override fun sendStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any>) {
        LoggerImpl.d("[AnalyticsProviderAirbridge] sendStandardEvent standardEventType : ${standardEventType.value}, attributes : $attributes")
        if (!isEnable) return
        // Only sign-in, sign-out, review and share map to a category; any other type is logged and
        // then dropped.
        val event = when (standardEventType) {
            StandardEventType.SIGN_IN -> "airbridge.user.signin"
            StandardEventType.SIGN_OUT -> "airbridge.user.signout"
            StandardEventType.REVIEW -> "airbridge.rate"
            StandardEventType.SHARE -> "airbridge.share"
            else -> null
        }
        event?.let {

            // Sign-out clears the SDK user before the sign-out event is tracked.
            if(it == "airbridge.user.signout"){
                Airbridge.Interface.clearUser()
            }

            Airbridge.Interface.trackEvent(
                category=it,
                customAttributes=attributes
            )
        }
    }

    /**
     * An event is sent only when eventName is a key of providerEvent; the mapped value becomes the
     * Airbridge category, and nothing is sent before init has filled the map.
     */
    override fun sendEvent(
        eventName: String
    ){
        if (!isEnable) return
        if(providerEvent.isEmpty()) return
        val category = providerEvent[eventName] ?: return
        Airbridge.Interface.trackEvent(category = category)
    }

    override fun sendEventWithAttributes(eventName: String, attributes: JSONObject) {
        if (!isEnable) return
        if(providerEvent.isEmpty()) return
        val category = providerEvent[eventName] ?: return

        // Semantic attributes come from moduleSpecificAttributes, then the object named by the
        // lowercased provider type value, then semanticAttributes. Custom attributes come from the
        // top-level customAttributes, and missing objects reach Android.jsonToMap as null.
        val platform = AnalyticsProviderType.AIRBRIDGE.value.lowercase()

        val moduleAttr = attributes.optJSONObject("moduleSpecificAttributes")

        val platformAttr = moduleAttr?.optJSONObject(platform)

        val semanticAttributes = Android.jsonToMap(platformAttr?.optJSONObject("semanticAttributes"))
        val customAttributes = Android.jsonToMap(attributes.optJSONObject("customAttributes"))

        LoggerImpl.d("[AnalyticsProviderAirbridge] sendEventWithAttributes eventName : $eventName, semanticAttributes : $semanticAttributes, customAttributes : $customAttributes")

        Airbridge.Interface.trackEvent(category, semanticAttributes, customAttributes)
    }

    /**
     * 게임내 Revenue event 전달
     * @param eventName String : revenue event.
     * @param analyticsRevenue AnalyticsRevenue: revenue 전달을 위한 Object - AnalyticsRevenue Class 획득 방법을 참조
     *
     */
    override fun sendRevenueEvent(eventName: String,analyticsRevenue: Analytics.AnalyticsRevenue) {
        // Every call with isEnable true sends exactly one event, unlike the eventName lookup in
        // sendEvent.
        if (!isEnable) return
        val map = mutableMapOf<String, Any?>().apply {
            put("productID", analyticsRevenue.pid)
            put("name", analyticsRevenue.title)
            put("price", analyticsRevenue.priceDouble)
            put("quantity", analyticsRevenue.itemCount)
            put("currency", analyticsRevenue.currency ?: "")
        }

        val semanticAttributes = mutableMapOf<String, Any?>().apply {
            // A consumable product is tracked as a completed order flagged inAppPurchased; any
            // other product type is tracked as a subscription flagged isRenewal. The product price
            // is priceDouble here, and a null currency becomes empty in the product but stays null
            // at the top level.
            put(if(analyticsRevenue.productType == "consumable") "inAppPurchased" else "isRenewal", true)
            put("value", analyticsRevenue.revenue)
            put("transactionID", analyticsRevenue.refId)
            put("currency", analyticsRevenue.currency)
            put("products", listOf(map))
        }
        val category = if(analyticsRevenue.productType == "consumable") "airbridge.ecommerce.order.completed" else "airbridge.subscribe"

        LoggerImpl.d("[AnalyticsProviderAirbridge] sendRevenueEvent category : $category, semanticAttributes : $semanticAttributes")

        Airbridge.Interface.trackEvent(category, semanticAttributes)
    }


    /**
     * 게임내 Revenue event 전달
     * @param standardEventType StandardEventType : revenue event.
     * @param analyticsRevenue AnalyticsRevenue: revenue 전달을 위한 Object - AnalyticsRevenue Class 획득 방법을 참조
     *
     */
    override fun sendStandardRevenueEvent(standardEventType: StandardEventType, analyticsRevenue: Analytics.AnalyticsRevenue) {
        LoggerImpl.d("[AnalyticsProviderAirbridge] sendStandardRevenueEvent")
        if (!isEnable) return
        // The attribute map is built before the type check, so for other types it is created and
        // discarded.
        val semanticAttributes = createPurchaseSemanticAttributes(analyticsRevenue)
        // Only PURCHASE_START and PURCHASE_CANCELED have a category; any other type sends nothing.
        val category = when (standardEventType) {
            StandardEventType.PURCHASE_START -> "airbridge.initiateCheckout"
            StandardEventType.PURCHASE_CANCELED -> "airbridge.ecommerce.order.canceled"
            else -> null
        }
        LoggerImpl.d("[AnalyticsProviderAirbridge] sendStandardRevenueEvent attributes : $semanticAttributes, category : $category")
        category?.let {
            Airbridge.Interface.trackEvent(
                category = it,
                semanticAttributes=semanticAttributes
            )
        }
    }

    /**
     * Standard Ad Revenue Event 전달
     * @param standardEventType Ad related StandardEventType - AD_IMPRESSION, AD_CLICK
     * @param attributes AdRevenue related Map Type data.
     *
     */
    override fun sendAdStandardEvent(standardEventType: StandardEventType, attributes: Map<String, Any>) {
        LoggerImpl.d("[AnalyticsProviderAirbridge] sendAdStandardEvent standardEventType : ${standardEventType.value}, attributes : $attributes")
        if (!isEnable) return
        // Only AD_CLICK and AD_IMPRESSION are sent, with the attributes passed unchanged as custom
        // attributes.
        val category = when (standardEventType) {
            StandardEventType.AD_CLICK -> "airbridge.adClick"
            StandardEventType.AD_IMPRESSION -> "airbridge.adImpression"
            else -> null
        }

        category?.let {
            Airbridge.Interface.trackEvent(
                category=it,
                customAttributes=attributes
            )
        }
    }

    /**
     * 게임내 Ad Revenue event 전달
     * @param analyticsAdRevenue AnalyticsAddRevenue: AdRevenue 전달을 위한 Object - AnalyticsAdRevenue Class 획득 방법을 참조
     *
     */
    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        // Ad revenue is reported as an ad impression whose adPartners map has a single key,
        // adPlatform, holding the unit, type, placement, currency and revenue.
        if (!isEnable) return
        val partnerAttributes = mutableMapOf<String, Any?>().apply {
            put("ad_unit_id", analyticsAdRevenue.adUnitId)  // adUnitId(String)
            put("ad_type", analyticsAdRevenue.adType)         // adType(String)
            put("ad_placement", analyticsAdRevenue.adPlacement)  // adPlacement(String)
            put("currency", analyticsAdRevenue.currency)          // Revenue 의 원 단위(KRW, USD, EUR 등등)
            put("revenue", analyticsAdRevenue.revenue)            // Revenue
        }

        val semanticAttributes = mapOf(
            "value" to analyticsAdRevenue.revenue,
            "adPartners" to mapOf(analyticsAdRevenue.adPlatform to partnerAttributes)
        )
        LoggerImpl.d("[AnalyticsProviderAirbridge] sendAdRevenueEvent attributes : $semanticAttributes")
        Airbridge.Interface.trackEvent(
            category= "airbridge.adImpression",
            semanticAttributes=semanticAttributes
        )
    }

    /**
     * Builds the same shape as the map in sendRevenueEvent, but the product price is revenue
     * instead of priceDouble.
     */
    private fun createPurchaseSemanticAttributes(analyticsRevenue: Analytics.AnalyticsRevenue):MutableMap<String, Any?> {
        LoggerImpl.d("[AnalyticsProviderAirbridge] createPurchaseSemanticAttributes analyticsRevenue $analyticsRevenue")

        val product = mutableMapOf<String, Any?>().apply {
            put("productID", analyticsRevenue.pid)
            put("name", analyticsRevenue.title)
            put("price", analyticsRevenue.revenue)
            put("quantity", analyticsRevenue.itemCount)
            put("currency", analyticsRevenue.currency ?: "")
        }

        return mutableMapOf<String, Any?>().apply {
            put(if(analyticsRevenue.productType == "consumable") "inAppPurchased" else "isRenewal", true)
            put("value", analyticsRevenue.revenue)
            put("transactionID", analyticsRevenue.refId)
            put("currency", analyticsRevenue.currency)
            put("products", listOf(product))
        }
    }
}
