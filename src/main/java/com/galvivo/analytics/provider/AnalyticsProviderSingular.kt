/*
 * Connects the Singular SDK to the analytics provider interface. init reads an app ID, a key and
 * an event-name mapping from the provider JSON, starts the SDK and registers the stored FCM push
 * token. Each send method acts only when isEnable is true: plain event names are translated
 * through providerEvent, ad revenue is passed as SingularAdData, and purchases are posted as an
 * "__iap__" event with a SHA-1 hash of the purchase fields. init must run first, because sendEvent
 * finds no mapping until setProviderEventData has filled providerEvent.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.Analytics
import com.galvivo.base.Crypto
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import com.singular.sdk.Singular
import com.singular.sdk.SingularAdData
import com.singular.sdk.SingularConfig
import com.singular.sdk.SingularInstallReceiver
import org.json.JSONArray
import org.json.JSONObject

internal object AnalyticsProviderSingular : AnalyticsProviderAdapter(AnalyticsProviderType.SINGULAR) {
    private const val KEY_id = "@id"
    private const val KEY_key = "@key"
    private const val KEY_event = "event"
    private const val KEY_events = "events"
    private const val KEY_name = "@name"
    private const val KEY_value = "@value"

    private val ID by lazy { providerJsonObject.optString(KEY_id, "") }

    // A non-blank key from the configuration takes precedence over the provider JSON key
    private val KEY by lazy { Configuration.singularKey?.takeIf { it.isNotBlank() } ?: providerJsonObject.optString(KEY_key, "") }

    /**
     * The "event" entry may be either an array or a single object; a single object is wrapped into
     * a one-element array, and a missing "events" object gives an empty array, so the loop below
     * always gets an array.
     */
    private val events by lazy {
        providerJsonObject.optJSONObject(KEY_events).let {
            it?.optJSONArray(KEY_event) ?: JSONArray().apply { it?.optJSONObject(KEY_event)?.let { eventObject -> put(eventObject) } }
        }
    }

    private fun setProviderEventData() {
        for (index in 0 until events.length()) {
            events.optJSONObject(index)?.let {
                try {
                    val name = it.getString(KEY_name)
                    val value = it.getString(KEY_value)
                    if (name.isNotBlank() && value.isNotBlank())
                        providerEvent[name] = value
                } catch (_: Exception) { }
            }
        }
    }

    /**
     * Returns false without starting the SDK when either the ID or the key is blank, though the
     * event mapping has already been loaded by then.
     */
    override fun init(did: String?, analyticsId: String?, onCreateIntent: Intent?): Boolean {
        setProviderEventData()

        if (ID.isNotBlank() && KEY.isNotBlank()) {
            val config = SingularConfig(ID, KEY)
            config.enableLogging = Logger.logEnable

            Singular.init(HiveCoreInitializer.initContext, config)
            // Sends the stored FCM registration id, or an empty string when none is stored.
            Singular.setFCMDeviceToken(Property.INSTANCE.getValue("push.regid_fcm", ""))
            return true
        }
        return false
    }

    override fun onReferrerReceive(context: Context, intent: Intent) {
        SingularInstallReceiver().onReceive(context, intent)
    }

    override fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        if (isEnable) {
            val adData = SingularAdData(analyticsAdRevenue.adPlatform, analyticsAdRevenue.currency, analyticsAdRevenue.revenue).apply {
                withAdUnitId(analyticsAdRevenue.adUnitId)
                withAdType(analyticsAdRevenue.adType)
                withAdPlacementName(analyticsAdRevenue.adPlacement)
            }

            Singular.adRevenue(adData)
        }
    }

    /**
     * An event name with no entry in the mapping is silently dropped.
     */
    override fun sendEvent(eventName: String) {
        if (isEnable) {
            if (providerEvent.isNotEmpty()) {
                val singularEventName = providerEvent[eventName]
                singularEventName?.let { Singular.event(it) }
            }
        }
    }

    override fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
        if (isEnable) {
            val account = HiveLifecycle.account
            val configuration = Configuration

            val serverId = configuration.serverId
            val refId = analyticsRevenue.refId ?: ""
            val pid = analyticsRevenue.pid ?: ""
            val vid = account.vid ?: ""

            val analyticsId = configuration.analyticsId

            // SHA-1 over the concatenated purchase fields, sent along for verification
            val data = "google%s%s%s%s%s".format(serverId, refId, pid, vid, analyticsId)
            val hashsha1 = Crypto.createHash(com.galvivo.core.Crypto.HashType.SHA1, data.toByteArray())

            // The arguments after the event name are alternating key and value pairs.
            Singular.event(
                "__iap__", "pcc", analyticsRevenue.currency, "r", analyticsRevenue.revenue, "pk", refId, "pn", analyticsRevenue.title,
                "pc", "Inapp_Item", "pq", analyticsRevenue.itemCount, "pp", analyticsRevenue.priceDouble,
                "market", "google", "server", serverId, "psku", pid, "pvid", vid, "haid", analyticsId, "hashsha1", hashsha1, "is_revenue_event", true
            )
        }
    }

    override fun setCustomUserId(userId: String?) {
        if (isEnable) {
            // A null or blank id clears the custom user id instead of setting it.
            if (userId.isNullOrBlank())
                Singular.unsetCustomUserId()
            else
                Singular.setCustomUserId(userId)
        }
    }

    override fun trackUnder13() {
        if (isEnable)
            Singular.trackingUnder13()
    }
}
