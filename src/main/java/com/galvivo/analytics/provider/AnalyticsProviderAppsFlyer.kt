/*
 * Forwards the app's analytics calls to the AppsFlyer SDK. init first copies the provider JSON's
 * event-name pairs into providerEvent, then resolves the dev key. With a key present, it
 * initializes the SDK, starts it when an activity is known, registers the FCM token for uninstall
 * tracking and sets up ad-revenue logging. Each send method does nothing unless isEnable is set.
 * sendEvent translates names through providerEvent and drops unmapped names, while revenue and ad
 * revenue go to fixed SDK calls. Mapped events can only be sent after init has filled
 * providerEvent.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.adrevenue.AppsFlyerAdRevenue
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.Logger
import com.galvivo.base.Property
import java.util.Currency
import java.util.Locale
import org.json.JSONArray

object AnalyticsProviderAppsFlyer : AnalyticsProviderAdapter(AnalyticsProviderType.APPSFLYER){
    /**
     * JSON keys for the events container and for each entry in it. The "@"-prefixed keys below are
     * read from each entry.
     */
    private const val KEY_events : String = "events"
    private const val KEY_event : String = "event"

    private const val KEY_name = "@name"
    private const val KEY_key = "@key"
    private const val KEY_value = "@value"

    // The configured key wins; the provider JSON is only a fallback
    private val KEY: String by lazy {
        Configuration.appsflyerKey.ifBlank {
            providerJsonObject.optString(KEY_key, "")
        }
    }

    // "event" may hold either an array or a single object
    private val events : JSONArray by lazy {
        // A missing "events" object yields an empty array.
        // {"events":{"event":{"@name":"a","@value":"b"}}} yields a one-element array.
        val jsonObject = providerJsonObject.optJSONObject(KEY_events)
        jsonObject?.optJSONArray(KEY_event)?:JSONArray().apply {
            jsonObject?.optJSONObject(KEY_event)?.let {
                put(it)
            }
        }
    }

    private fun setProviderEventData(){
        val length = events.length()
        for (i in 0 until length) {
            val event = events.optJSONObject(i)?:continue
            try {
                val name = event.getString(KEY_name)
                val value = event.getString(KEY_value)

                if (name.isNotBlank() && value.isNotBlank()) {
                    providerEvent[name] = value
                }
            }catch (e: Exception){
                continue
            }
        }
    }

    /**
     * Returns false only when no key is found. The event mapping is loaded before that check, so
     * providerEvent is filled even when init fails.
     */
    override fun init(did: String?, analyticsId: String?,  onCreateIntent: Intent?): Boolean {

        setProviderEventData()

        if(KEY.isBlank()){
            Log.i("HIVE","AppsFlyer key empty ")
            return false
        }

        val context = HiveCoreInitializer.initContext

        // Only successful conversion data is used, and each attribute is just logged at debug
        // level. The other callbacks ignore their input.
        val conversionListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                for (attrName in conversionData.keys) Log.d(
                    "HIVE",
                    "attribute: $attrName = " + conversionData[attrName]
                )
            }

            override fun onConversionDataFail(errorMessage: String) {}
            override fun onAppOpenAttribution(conversionData: Map<String, String>) {}
            override fun onAttributionFailure(errorMessage: String) {}
        }
        AppsFlyerLib.getInstance().init(KEY, conversionListener, context.applicationContext)
        // Without a recorded activity, the SDK is initialized here but not started.
        if(HiveActivity.isActivityInitialized()){
            AppsFlyerLib.getInstance().start(HiveActivity.recentActivity.application)
        }
        // Event without a name or values
        AppsFlyerLib.getInstance().logEvent(context, null, null)

        // The try keeps a failure while reading the SDK version from aborting init.
        try {
            Log.d("HIVE", "[AnalyticsProviderAppsFlyer] init version: ${AppsFlyerLib.getInstance().sdkVersion}")
        } catch (_: Throwable) { }

        // Passes the stored FCM registration id, with an empty string as the default given to
        // getValue.
        AppsFlyerLib.getInstance().updateServerUninstallToken(context.applicationContext, Property.INSTANCE.getValue("push.regid_fcm", ""))
        try {
            // Any Throwable from building or initializing ad revenue is only logged, and init
            // still returns true.
            AppsFlyerAdRevenue.initialize(AppsFlyerAdRevenue.Builder(HiveActivity.recentActivity.application).build())
        } catch (e: Throwable) {
            Log.d("HIVE", "[AnalyticsProviderAppsFlyer] exception (AppsFlyerAdRevenue.initialize) :  ${e.message}")
        }

        return true
    }

    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue){
        if(isEnable) {
            val revenue = analyticsAdRevenue.revenue
            val additionalParameters: MutableMap<String,Any> = HashMap()
            additionalParameters["ad_unit"] = analyticsAdRevenue.adUnitId
            additionalParameters["ad_type"] = analyticsAdRevenue.adType
            additionalParameters["placement"] = analyticsAdRevenue.adPlacement

            // Falls back to USD when the given currency code is invalid
            val currency = analyticsAdRevenue.currency
            // Trace: "EUR" gives EUR. "xx" makes getInstance throw, which is logged, and USD is
            // kept. The revenue amount is never converted.
            var usCurrency = Currency.getInstance(Locale.US)
            runCatching {
                usCurrency = Currency.getInstance(currency)
            }.onFailure {
                Logger.e("[AnalyticsProviderAppsFlyer] sendAdRevenueEvent currency exception: $it")
            }
            // adPlatform is passed as the network name under custom mediation.
            AppsFlyerAdRevenue.logAdRevenue(analyticsAdRevenue.adPlatform, MediationNetwork.customMediation, usCurrency, revenue, additionalParameters)
        }
    }

    override fun sendEvent(eventName: String){
        if(isEnable && providerEvent.isNotEmpty()) {
            // Unmapped event names return silently without logging.
            val providerEventName: String = providerEvent[eventName] ?: return
            val eventValues: MutableMap<String, Any> = HashMap()
            AppsFlyerLib.getInstance().logEvent(HiveCoreInitializer.initContext, providerEventName, eventValues)
        }
    }

    override fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue){
        if(isEnable){
            // Null optional fields are left out instead of being sent as empty values. The
            // eventName argument is not used, and the event is always logged as af_purchase.
            val eventValues: MutableMap<String, Any> = HashMap()
            eventValues["af_price"] = analyticsRevenue.priceDouble
            analyticsRevenue.currency?.let { eventValues["af_currency"] = it }
            eventValues["af_quantity"] = analyticsRevenue.itemCount
            analyticsRevenue.description?.let { eventValues["af_content"] = it }
            analyticsRevenue.refId?.let { eventValues["af_receipt_id"] = it }
            analyticsRevenue.pid?.let {
                eventValues["custsom_product_id"] = it
                eventValues["custom_product_id"] = it
            }
            analyticsRevenue.title?.let { eventValues["af_content_type"] = it }
            eventValues["af_revenue"] = analyticsRevenue.revenue
            AppsFlyerLib.getInstance().logEvent(HiveCoreInitializer.initContext, "af_purchase", eventValues)
        }
    }

    override fun setCustomUserId(userId: String?){
        if(isEnable){
            // A null or blank id clears the customer user id by passing null.
            if (userId.isNullOrBlank()){
                AppsFlyerLib.getInstance().setCustomerUserId(null)
            }else{
                AppsFlyerLib.getInstance().setCustomerUserId(userId)
            }
        }
    }

    /**
     * Referrer broadcasts are ignored by this provider.
     */
    override fun onReferrerReceive(context: Context, intent: Intent){}
}
