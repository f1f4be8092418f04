/*
 * Connects the shared analytics adapter to the Adjust SDK. Credentials and the event table are
 * read lazily, and each value prefers a non-blank Configuration field before falling back to the
 * provider JSON. init fills providerEvent from that JSON, configures and starts Adjust, registers
 * the push token and forwards the launch deep link, so providerEvent stays empty until init runs.
 * Later calls map a caller's event name through providerEvent to an Adjust token before tracking,
 * and most of them return early when isEnable is false.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustReferrerReceiver
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.Analytics
import com.galvivo.Logger
import com.galvivo.base.Property
import org.json.JSONArray

object AnalyticsProviderAdjust : AnalyticsProviderAdapter(AnalyticsProviderAdapter.AnalyticsProviderType.ADJUST) {
    private val KEY by lazy { Configuration.adjustKey.ifBlank { null } ?: providerJsonObject.optString(KEY_key, "") }

    private val SECRET_ID by lazy { Configuration.adjustSecretId.ifBlank { null } ?: providerJsonObject.optString(KEY_secretId, "") }
    private val INFO1 by lazy { Configuration.adjustInfo1.ifBlank { null } ?: providerJsonObject.optString(KEY_info1, "") }
    private val INFO2 by lazy { Configuration.adjustInfo2.ifBlank { null } ?: providerJsonObject.optString(KEY_info2, "") }
    private val INFO3 by lazy { Configuration.adjustInfo3.ifBlank { null } ?: providerJsonObject.optString(KEY_info3, "") }
    private val INFO4 by lazy { Configuration.adjustInfo4.ifBlank { null } ?: providerJsonObject.optString(KEY_info4, "") }

    object EventKeys {
        const val price = "price"
        const val currency = "currency"
        const val orderId = "order_id"
        const val pid = "pid"
        const val title = "title"
        const val serverId = "server_id"
        const val quantity = "quantity"
        const val revenue = "revenue"
    }

    private const val KEY_info1 = "@info1"
    private const val KEY_info2 = "@info2"
    private const val KEY_info3 = "@info3"
    private const val KEY_info4 = "@info4"
    // key = app token
    // secretId = secret key
    private const val KEY_key = "@key"
    private const val KEY_secretId = "@secretId"
    private const val KEY_name = "@name"
    private const val KEY_value = "@value"
    private const val KEY_events = "events"
    private const val KEY_event = "event"
    /**
     * The "event" entry may be an array or a single object: an array is used as is, a lone object
     * is wrapped in a one-element array, and a missing "events" object or "event" entry yields an
     * empty array.
     */
    private val events by lazy {
        providerJsonObject.optJSONObject(KEY_events).let {
            it?.optJSONArray(KEY_event) ?: JSONArray().apply {
                it?.optJSONObject(KEY_event)?.let{ data -> put(data)}
            }
        }
    }

    private fun setProviderEventData(){
        for(index in 0 until events.length()){
            events.optJSONObject(index)?.apply {
                try{
                    val name = getString(KEY_name)
                    val value = getString(KEY_value)
                    if(name.isNotBlank() && value.isNotBlank())
                        providerEvent[name] = value
                }catch (e: Exception){
                }
            }
        }
    }

    override fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean {
        setProviderEventData()
        if (KEY.isBlank()) {
            Log.e("HIVE", "Adjust key empty ")
            return false
        }

        val appContext = HiveCoreInitializer.getInitContext()
        // Only the REAL zone reports to production; every other zone goes to the sandbox
        // environment.
        val environment = when (Configuration.zone) {
            HiveZoneType.REAL -> AdjustConfig.ENVIRONMENT_PRODUCTION
            else -> AdjustConfig.ENVIRONMENT_SANDBOX
        }
        val config = AdjustConfig(appContext, KEY, environment).also { config ->
            did?.takeIf { it.isNotBlank() }?.also {
                // A null or blank did adds no "did" session parameter.
                Adjust.addSessionCallbackParameter("did", it)
            }
            // setAppSecret is attempted only when all five values are non-blank; otherwise Adjust
            // still starts without it. A value such as "12a" makes parseLong throw, which is
            // caught, logged as a warning, and init still returns true.
            if (SECRET_ID.isNotBlank() && INFO1.isNotBlank() && INFO2.isNotBlank() && INFO3.isNotBlank() && INFO4.isNotBlank()) {
                var throwable: Throwable? = null
                try {
                    config.setAppSecret(
                        java.lang.Long.parseLong(SECRET_ID),
                        java.lang.Long.parseLong(INFO1),
                        java.lang.Long.parseLong(INFO2),
                        java.lang.Long.parseLong(INFO3),
                        java.lang.Long.parseLong(INFO4)
                    )
                    Logger.d("<Adjust> setAppSecret value set.")
                } catch (th: Throwable) {
                    throwable = th
                }
                if (throwable != null) {
                    Logger.w("<Adjust> setAppSecret failed.\nThrowable : ${throwable.message}")
                }
            } else {
                Logger.d("<Adjust> more than one of setAppSecret value is empty.")
            }
        }
        Adjust.onCreate(config)

        // The FCM registration id is read from Property with an empty default.
        Adjust.setPushToken(Property.INSTANCE.getValue("push.regid_fcm", ""), appContext)

        trackDeeplink(onCreateIntent)

        return true
    }

    override fun setCustomUserId(userId: String?) {
        if (isEnable.not()) return
        // A null or empty userId removes "vid" instead of sending an empty value.
        if (!TextUtils.isEmpty(userId)) {
            Adjust.addSessionCallbackParameter("vid", userId)
        } else {
            Adjust.removeSessionCallbackParameter("vid")
        }
    }

    override fun sendEvent(eventName: String) {
        // A name with no mapping in providerEvent is dropped without tracking anything.
        if (isEnable.not() || providerEvent.isEmpty()) return

        providerEvent[eventName]?.also {
            val trackEvent = AdjustEvent(it)
            Adjust.trackEvent(trackEvent)
        }
    }

    /**
     * Revenue and order id are set on the event itself and also repeated as string callback
     * parameters, together with product id, title, server id, item count and revenue. A name with
     * no mapping in providerEvent sends nothing.
     */
    override fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
        if (isEnable.not()) return

        providerEvent[eventName]?.also {
            val trackEvent = AdjustEvent(it)

            trackEvent.setRevenue(analyticsRevenue.priceDouble, analyticsRevenue.currency)
            trackEvent.setOrderId(analyticsRevenue.refId)

            trackEvent.addCallbackParameter(EventKeys.price, analyticsRevenue.priceDouble.toString())
            trackEvent.addCallbackParameter(EventKeys.currency, analyticsRevenue.currency)
            trackEvent.addCallbackParameter(EventKeys.orderId, analyticsRevenue.refId)
            trackEvent.addCallbackParameter(EventKeys.pid, analyticsRevenue.pid)
            trackEvent.addCallbackParameter(EventKeys.title, analyticsRevenue.title)
            trackEvent.addCallbackParameter(EventKeys.serverId, Configuration.serverId)
            trackEvent.addCallbackParameter(EventKeys.quantity, analyticsRevenue.itemCount.toString())
            trackEvent.addCallbackParameter(EventKeys.revenue, analyticsRevenue.revenue.toString())
            Adjust.trackEvent(trackEvent)
        }

    }

    /**
     * Unlike most overrides here, this forwards the referrer even when isEnable is false.
     */
    override fun onReferrerReceive(context: Context, intent: Intent) {
        AdjustReferrerReceiver().onReceive(context, intent)
    }

    override fun onResume() {
        if (isEnable.not()) return
        Adjust.onResume()
    }

    override fun onPause() {
        if (isEnable.not()) return
        Adjust.onPause()
    }


    override fun onNewIntent(intent: Intent?) {
        if (isEnable.not()) return

        trackDeeplink(intent)
    }

    /**
     * An intent without a data URI is ignored. init calls this for the launch intent and
     * onNewIntent calls it for later ones.
     */
    fun trackDeeplink(intent: Intent?) {
        intent?.data?.also {
            Adjust.appWillOpenUrl(it, HiveCoreInitializer.getInitContext())
        }
    }

    /**
     * Ad revenue skips the providerEvent lookup: the ad platform string is passed straight to
     * AdjustAdRevenue along with the amount, currency, unit and placement.
     */
    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        if (isEnable.not()) return

        val revenue = analyticsAdRevenue.revenue
        val adjustAdRevenue = AdjustAdRevenue(analyticsAdRevenue.adPlatform)
        adjustAdRevenue.setRevenue(revenue, analyticsAdRevenue.currency);
        adjustAdRevenue.setAdRevenueUnit(analyticsAdRevenue.adUnitId);
        adjustAdRevenue.setAdRevenuePlacement(analyticsAdRevenue.adPlacement);
        Adjust.trackAdRevenue(adjustAdRevenue)
    }

}
