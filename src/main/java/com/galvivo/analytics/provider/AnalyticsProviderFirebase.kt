/*
 * Forwards the app's analytics calls to Firebase Analytics. init loads the same @name → @value
 * event mapping into providerEvent, then gets the FirebaseAnalytics instance and enables
 * collection. Its result reports whether that step succeeded. Generic, attribute-carrying and
 * revenue events are renamed through providerEvent and dropped when unmapped, while ad revenue is
 * always logged as ad_impression. Every method that calls firebaseAnalytics needs init to have
 * assigned it first.
 */
package com.galvivo.analytics.provider

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.google.firebase.analytics.FirebaseAnalytics
import com.galvivo.Analytics
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

object AnalyticsProviderFirebase : AnalyticsProviderAdapter(AnalyticsProviderType.FIREBASE){

    /**
     * Parameter names used in the revenue event bundle.
     */
    object EventKeys{
        const val orderId = "order_id"
        const val pid = "pid"
        const val title = "title"
        const val currency = "currency"
        const val price = "price"
        const val quantity = "quantity"
        const val serverId = "server_id"
        const val revenue = "revenue"
    }

    private const val KEY_events : String = "events"
    private const val KEY_event : String = "event"

    private const val KEY_name = "@name"
    private const val KEY_value = "@value"

    // "event" may hold either an array or a single object
    private val events : JSONArray by lazy {
        // A missing "events" object, or one with no "event" entry, yields an empty array, so no
        // events get mapped.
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
     * Assigned only inside init's runCatching block. It stays unassigned if getInstance throws.
     */
    private lateinit var firebaseAnalytics : FirebaseAnalytics

    @SuppressLint("MissingPermission")
    override fun init(did: String?, analyticsId: String?,  onCreateIntent: Intent?): Boolean {
        setProviderEventData()

        // Any exception from getInstance or from enabling collection is logged as a warning, and
        // init returns false.
        return runCatching{
            firebaseAnalytics = FirebaseAnalytics.getInstance(HiveCoreInitializer.initContext)
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)

            LoggerImpl.d("[Analytics Firebase] AnalyticsProviderFirebase init success.")
        }.onFailure {
            LoggerImpl.w("[Analytics Firebase] init failed: $it")
        }.isSuccess
    }

    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        if(isEnable) {
            val revenue = analyticsAdRevenue.revenue
            val param = Bundle()
            param.putString("ad_platform", analyticsAdRevenue.adPlatform)
            param.putString("ad_unit_name", analyticsAdRevenue.adUnitId)
            param.putString("ad_format", analyticsAdRevenue.adType)
            param.putDouble("value", revenue)
            // The currency is passed through as given, with no validation or fallback.
            param.putString("currency", analyticsAdRevenue.currency)
            firebaseAnalytics.logEvent("ad_impression", param)
        }
    }

    override fun sendEvent(eventName: String) {
        if(isEnable && providerEvent.isNotEmpty()) {
            val providerEventName: String = providerEvent[eventName] ?: return

            // The mapped name is trimmed before logging. Passing null sends the event with no
            // parameters.
            firebaseAnalytics.logEvent(providerEventName.trim(), null)
        }
    }

    /** Like sendEvent, with the event's custom attributes as its parameters. */
    override fun sendEventWithAttributes(eventName: String, attributes: JSONObject) {
        if(isEnable && providerEvent.isNotEmpty()) {
            val providerEventName: String = providerEvent[eventName] ?: return
            val param = Bundle()
            // Only the nested "customAttributes" object is read, and other top-level keys are
            // ignored. Each value is stringified, so {"customAttributes":{"level":3}} becomes
            // level="3".
            attributes.optJSONObject("customAttributes")?.let { custom ->
                custom.keys().forEach { param.putString(it, custom.optString(it)) }
            }
            firebaseAnalytics.logEvent(providerEventName.trim(), param)
        }
    }

    override fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue){
        if(isEnable){
            // There is no empty-map check here, but an unmapped name still returns before anything
            // is logged.
            val providerEventName: String = providerEvent[eventName] ?: return

            firebaseAnalytics.logEvent(providerEventName.trim(), Bundle().apply {
                // Every value is sent as a string, and null fields become "". For example,
                // priceDouble 1.99 gives "1.99" and itemCount 2 gives "2".
                putString(EventKeys.price, "${analyticsRevenue.priceDouble}")
                putString(EventKeys.currency, analyticsRevenue.currency?:"")
                putString(EventKeys.orderId, analyticsRevenue.refId?:"")
                putString(EventKeys.pid, analyticsRevenue.pid?:"")
                putString(EventKeys.title, analyticsRevenue.title?:"")

                putString(EventKeys.serverId, Configuration.serverId)
                putString(EventKeys.quantity, "${analyticsRevenue.itemCount}")
                putString(EventKeys.revenue, "${analyticsRevenue.revenue}")
            })
        }
    }

    override fun setCustomUserId(userId: String?){
        // The base class runs first. The id, including null or blank, is then passed to Firebase
        // unchanged.
        super.setCustomUserId(userId)
        if(isEnable){
            firebaseAnalytics.setUserId(userId)
        }
    }

    override fun trackUnder13(){
        super.trackUnder13()
        if(isEnable){
            // Turns collection off. Nothing in this file turns it back on except a later init.
            firebaseAnalytics.setAnalyticsCollectionEnabled(false)
        }
    }

    override fun onReferrerReceive(context: Context, intent: Intent){}
}
