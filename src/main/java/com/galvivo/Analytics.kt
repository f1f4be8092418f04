/*
 * Exposes a static analytics facade that logs each public call and hands it to AnalyticsImpl,
 * alongside the data types those calls carry. Consent data is modelled as a tree: ConsentMode
 * holds up to three ConsentForm entries, each ConsentForm may hold nested subForms, and each form
 * owns one ConsentStatus that records the grant value and its validity window. Every consent type
 * has a toJson/fromJson pair so it can be stored and restored, and fromJson falls back to defaults
 * rather than failing on bad input. AnalyticsRevenue derives a numeric price from whichever of its
 * price fields is set, and revenue multiplies that by itemCount.
 */
package com.galvivo

import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.attributes.AnalyticsAttributes
import com.galvivo.base.DataModel
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import java.io.IOException
import java.io.Serializable
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Objects
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Analytics {
    /**
     * Exposed to Java as a static getter; the value is the simple class name and is passed as the
     * tag to every LoggerImpl call below.
     */
    @JvmStatic
    val TAG = Analytics::class.java.simpleName //"Analytics"

    /**
     * The only two values that isGranted maps to and from; any other string stored in granted
     * reads as not granted.
     */
    const val CONSENT_GRANTED = "granted"
    const val CONSENT_DENIED = "denied"

    /**
     * Consent-type keys; nothing in this object reads them, so they are left for callers to use,
     * for example as keys in the maps passed to setConsent.
     */
    const val CONSENT_TYPE_AD_STORAGE = "ad_storage"
    const val CONSENT_TYPE_ANALYTICS_STORAGE = "analytics_storage"
    const val CONSENT_TYPE_AD_USER_DATA = "ad_user_data"
    const val CONSENT_TYPE_AD_PERSONALIZATION = "ad_personalization"

    interface ConsentModeListener {
        fun onConsentModeDismissed(result: ResultAPI, statusList: List<ConsentMode.ConsentStatus>)
    }

    /**
     * Carries one ad revenue report to sendAdRevenueEvent; every field has a default, so an
     * instance can be built empty and filled in field by field.
     */
    data class AnalyticsAdRevenue(
        var revenue: Double = 0.0,
        var adPlatform: String = "",
        var adUnitId: String = "", //adUnitId
        var adType: String = "", //ad Type
        var adPlacement: String = "", //광고가 표시된 위치
        var currency: String = "USD"
    )

    /**
     * The constructor is private, so instances come only from Builder.build or fromJson; a null
     * form means that consent section is absent.
     */
    class ConsentMode private constructor(
        val title: String,
        val companyName: String,
        val privacyPolicy: String,
        val adUserData: ConsentForm?,
        val adPersonalization: ConsentForm?,
        val analyticsStorage: ConsentForm?
    )
    {
        /**
         * Null forms are left out entirely rather than written as JSON null, so a later fromJson
         * leaves the same sections null.
         */
        @Throws(JSONException::class)
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("title", title)
                put("companyName", companyName)
                put("privacyPolicy", privacyPolicy)
                adUserData?.also { put("adUserData", it.toJson()) }
                adPersonalization?.also { put("adPersonalization", it.toJson()) }
                analyticsStorage?.also { put("analyticsStorage", it.toJson()) }
            }
        }

        override fun toString(): String {
            return """
                title = $title
                companyName = $companyName
                privacyPolicy = $privacyPolicy
                adUserData = [
                    $adUserData
                ]
                adPersonalization = [
                    $adPersonalization
                ]
                analyticsStorage = [
                    $analyticsStorage
                ]
            """.trimIndent()
        }

        /**
         * A form starts with a status whose id matches the form id; if id is changed afterwards,
         * the status keeps the old id.
         */
        class ConsentForm(var id: String="") {
            var title: String = ""
            var content: String = ""
            var retentionPeriod: Int = 0
            var consentStatus: ConsentStatus = ConsentStatus(id)
            var subForms: List<ConsentForm>? = null

            /**
             * consentStatus is written as a nested object, and subForms recurse, so a whole form
             * tree becomes a single JSONObject.
             */
            @Throws(JSONException::class)
            fun toJson(): JSONObject {
                return JSONObject().apply {
                    put("id", id)
                    put("retentionPeriod", retentionPeriod)
                    put("title", title)
                    put("content", content)
                    put("consentStatus", consentStatus.toJson())
                    subForms?.also {
                        val ja = JSONArray(it.map { json -> json.toJson() })
                        put("subForms", ja)
                    }
                }
            }

            override fun toString(): String {
                return StringBuilder().apply {
                    append("ConsentForm[$id] - retentionPeriod: $retentionPeriod\n")
                    append("    title: $title\n")
                    append("    content: $content\n")
                    append("    consentStatus: $consentStatus\n")
                    append("    subForms.size: ${subForms?.size}\n")
                }.toString()
            }

            companion object {
                fun fromJson(json: JSONObject) : ConsentForm {
                    // optString returns an empty string for a missing key, so a form without an id
                    // gets id "" instead of an exception.
                    val form = ConsentForm(id = Objects.requireNonNull(json.optString("id")))
                    try {
                        form.retentionPeriod = json.optInt("retentionPeriod", 0)
                        form.title = json.optString("title")
                        form.content = json.optString("content")
                        // Reading the status with optString turns the nested object written by
                        // toJson into its JSON text, and that text is parsed again below.
                        val statusString = json.optString("consentStatus")
                        // A blank value or unparseable text gives a fresh ConsentStatus with the
                        // form id, which is denied with both dates at zero, so the form shows as
                        // needing consent.
                        val status : ConsentStatus = if (statusString.isNotBlank()) {
                                                        runCatching { ConsentStatus.fromJson(JSONObject(statusString)) }
                                                            .getOrElse { ConsentStatus(id = form.id) }
                                                     } else {
                                                         ConsentStatus(id = form.id)
                                                     }
                        form.consentStatus = status
                        // Sub-forms are recursive; an empty array leaves subForms null rather than
                        // an empty list.
                        json.optJSONArray("subForms")?.also { ja ->
                            if ( ja.length() > 0 )
                            {
                                val subForms = ArrayList<ConsentForm>()
                                for (i in 0 until ja.length()) {
                                    // A single bad entry, such as a string in the array, is
                                    // skipped, so the result may hold fewer sub-forms than the
                                    // array.
                                    runCatching {
                                        ja.getJSONObject(i).also { jo ->
                                            val subForm = fromJson(jo)
                                            subForms.add(subForm)
                                        }
                                    }
                                }
                                form.subForms = subForms
                            }
                        }
                    } catch (e : Throwable) {
                        // keep the fields parsed so far
                    }
                    return form
                }
            }
        }

        /**
         * Tracks one consent decision and its validity window; both dates are epoch milliseconds,
         * and 0 means the consent was never given.
         */
        class ConsentStatus(var id: String = "") {
            var granted: String = Analytics.CONSENT_DENIED
                set(value) { field = value }
            var consentDate: Long = 0
            var expiredDate: Long = 0

            /**
             * Sets only the dates and leaves granted unchanged. With retentionPeriod 12 on 2 Mar,
             * expiredDate becomes 2 Mar of the next year at the same time, and Calendar clamps
             * month ends, so 31 Jan plus 1 month becomes the last day of February.
             */
            fun consent(retentionPeriod: Int) {
                val cal = Calendar.getInstance()
                consentDate = cal.timeInMillis
                cal.add(Calendar.MONTH, retentionPeriod)
                expiredDate = cal.timeInMillis
            }

            /**
             * Returns true if no consent date window was ever set (expiredDate 0) or the window
             * has passed; a window that is still open suppresses showing regardless of whether
             * granted is granted or denied.
             */
            fun shouldShow(): Boolean {
                return if (expiredDate == 0L) {
                    true
                } else if (isExpired()) {
                    true
                } else {
                    false
                }
            }

            /**
             * The comparison is strict, so the window is still valid at exactly expiredDate; with
             * expiredDate 0, any current time counts as expired.
             */
            fun isExpired(): Boolean {
                val cal = Calendar.getInstance()
                val curDate = cal.timeInMillis
                if (curDate > expiredDate) return true
                return false
            }

            /**
             * A boolean view over the granted string; setting false stores "denied" instead of
             * clearing the value.
             */
            var isGranted: Boolean
                get() {
                    return granted == CONSENT_GRANTED
                }
                set(isAllowed) {
                    granted = if (isAllowed) CONSENT_GRANTED else CONSENT_DENIED
                }

            @Throws(JSONException::class)
            fun toJson(): JSONObject {
                return JSONObject().apply {
                    put("id", id)
                    put("granted", granted)
                    put("consentDate", consentDate)
                    put("expiredDate", expiredDate)
                }
            }

            override fun toString(): String {
                // Dates are formatted in the device's default time zone; a status that was never
                // consented prints the epoch start for both dates.
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val cal: Calendar = Calendar.getInstance().apply {
                    timeInMillis = consentDate
                }
                val startDate = cal.time
                cal.timeInMillis = expiredDate
                val endDate = cal.time

                return   StringBuilder().apply {
                    append("ConsentStatus[$id]\n")
                    append("    granted($granted)\n")
                    append("    consentDate: ${format.format(startDate)}\n")
                    append("    expiredDate: ${format.format(endDate)}\n")
                }.toString()
            }

            companion object {
                fun fromJson(json: JSONObject) : ConsentStatus {
                    // Missing fields fall back to an id of "", denied, and zero dates, which makes
                    // shouldShow return true.
                    val status = ConsentStatus (id = Objects.requireNonNull(json.optString("id")))
                    status.granted = json.optString("granted", CONSENT_DENIED)
                    status.consentDate = json.optLong("consentDate", 0)
                    status.expiredDate = json.optLong("expiredDate", 0)
                    return status
                }
            }
        }

        /**
         * companyName starts from Configuration.companyName at the time the Builder is created;
         * the other fields start empty or null.
         */
        class Builder {
            private var title: String = ""
            private var companyName: String = Configuration.companyName
            private var privacyPolicy: String = ""
            private var adUserData: ConsentForm? = null
            private var adPersonalization: ConsentForm? = null
            private var analyticsStorage: ConsentForm? = null

            fun setTitle(title: String) {
                this.title = title
            }

            fun setCompanyName(companyName: String) {
                this.companyName = companyName
            }

            fun setPrivacyPolicy(url: String) {
                privacyPolicy = url
            }

            /* 광고개인화 정보관련 동의서식 */
            fun setAdPersonalization(form: ConsentForm) {
                adPersonalization = form
            }

            /* 광고데이터 이용 동의서식 */
            fun setAdUserData(form: ConsentForm) {
                adUserData = form
            }

            /* 데이터분석 동의서식 */
            fun setAnalyticsStorage(form: ConsentForm) {
                analyticsStorage = form
            }

            /**
             * Nothing is validated here; empty strings and null forms pass through unchanged.
             */
            fun build(): ConsentMode {
                return ConsentMode(title, companyName, privacyPolicy, adUserData, adPersonalization, analyticsStorage)
            }
        }

        companion object {
            /**
             * Returns null only for a null argument; any non-null object yields a ConsentMode,
             * with missing parts left empty or null.
             */
            fun fromJson(json: JSONObject?) : ConsentMode? {
                if ( json != null )
                {
                    val builder = Builder()
                    builder.setTitle(json.optString("title"))
                    // optString gives "" when the key is missing, so this replaces the
                    // Configuration.companyName default with an empty string instead of keeping
                    // it.
                    builder.setCompanyName(json.optString("companyName"))
                    builder.setPrivacyPolicy(json.optString("privacyPolicy"))

                    json.optJSONObject("adUserData")?.also { jo ->
                        ConsentForm.fromJson(jo)?.also {
                            builder.setAdUserData(it)
                        }
                    }
                    json.optJSONObject("adPersonalization")?.also { jo ->
                        ConsentForm.fromJson(jo)?.also {
                            builder.setAdPersonalization(it)
                        }
                    }
                    json.optJSONObject("analyticsStorage")?.also { jo ->
                        ConsentForm.fromJson(jo)?.also {
                            builder.setAnalyticsStorage(it)
                        }
                    }
                    return builder.build()
                }
                return null
            }
        }
    }

    /**
     * Describes one purchase for revenue reporting; amountMicros uses 1,000,000 per currency unit,
     * so 2,990,000 means 2.99.
     */
    data class AnalyticsRevenue(
        var pid: String? = null, //product identifier
        var title: String? = null, //The localized title of the product
        var description: String? = null, //product's description.
        var currency: String? = null, //currency code of the price
        var amountMicros: Long = 0L, //The price in micro-units, where 1,000,000 micro-units equal one unit of the currency.
        var formattedString: String? = null, //The formatted price of the item, including its currency sign.
        var price: String? = null, //price string
        var itemCount: Int = 1, //The number of items purchased.
        var refId: String? = null, //transaction ID (receiptID)
        var productType: String? = null //The type of the product.
    ) : Serializable {
        companion object {
            /**
             * A fixed stream version, so serialized instances still load when this class is
             * recompiled.
             */
            private const val serialVersionUID = 4325983L
        }

        /**
         * Java serialization calls this when the stream carries no data for this class; it
         * restores the same numeric defaults as the constructor.
         */
        private fun readObjectNoData() {
            amountMicros = 0
            itemCount = 1
        }

        /**
         * Compares the same ten fields as hashCode, keeping the two methods consistent.
         */
        override fun equals(other: Any?): Boolean {
            if ( this === other ) return true
            if ( other !is AnalyticsRevenue ) return false

            if ( pid != other.pid ) return false
            if ( title != other.title ) return false
            if ( description != other.description ) return false
            if ( currency != other.currency ) return false
            if ( amountMicros != other.amountMicros ) return false
            if ( formattedString != other.formattedString ) return false
            if ( price != other.price ) return false
            if ( itemCount != other.itemCount ) return false
            if ( refId != other.refId ) return false
            if ( productType != other.productType ) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's hashCode on a null reference returns 0, so null fields add nothing to the
            // hash instead of throwing.
            var result = pid.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + description.hashCode()
            result = 31 * result + currency.hashCode()
            result = 31 * result + amountMicros.hashCode()
            result = 31 * result + formattedString.hashCode()
            result = 31 * result + price.hashCode()
            result = 31 * result + itemCount.hashCode()
            result = 31 * result + refId.hashCode()
            result = 31 * result + productType.hashCode()
            return result
        }

        /**
         * Multiplies the unit price by the quantity: price "2.99" with itemCount 3 gives about
         * 8.97, because Double arithmetic is not exact.
         */
        val revenue : Double
            get() {
                return priceDouble * itemCount
            }

        /**
         * Uses the first source that is present: price, then a non-zero amountMicros, then
         * formattedString. A non-null price decides the result alone, even if it parses to 0.
         */
        val priceDouble: Double
            get() {
                price?.also {
                    return try {
                        // NumberFormat uses the default locale and reads only a leading number, so
                        // "1.99 USD" gives 1.99 in a US locale. Text such as "$1,234.50" fails
                        // because of the leading symbol.
                        NumberFormat.getInstance().parse(it)?.toDouble() ?: 0.0
                    }
                    catch (e : java.lang.Exception) {
                        runCatching { NumberFormat.getInstance().parse("[^0-9.,]".toRegex().replace(it, ""))?.toDouble() }.getOrNull()
                            ?: "[^0-9.]".toRegex().replace(it,"").toDouble()
                    }
                }

                amountMicros.also {
                    // Divides by 1,000,000.0 so that the result is a decimal value: 2,990,000
                    // becomes 2.99.
                    if ( it != 0L ) return ( it / 1000000.0 )
                }

                formattedString?.also {
                    // Keeps only digits and dots, so "€3.49" becomes "3.49" and then 3.49.
                    return "[^0-9.]".toRegex().replace(it,"").toDouble()
                }
                return 0.0
            }

        /**
         * Uses the same fallback order as priceDouble but produces Float values, so large or
         * fine-grained prices lose precision.
         */
        val priceFloat: Float
            get() {
                price?.also {
                    return try {
                        NumberFormat.getInstance().parse(it)?.toFloat() ?: 0f
                    } catch ( e : java.lang.Exception) {
                        runCatching { NumberFormat.getInstance().parse("[^0-9.,]".toRegex().replace(it, ""))?.toFloat() }.getOrNull()
                            ?: "[^0-9.]".toRegex().replace(it,"").toFloat()
                    }
                }
                amountMicros.also {
                    if ( it != 0L ) return ( it / 1000000.0F )
                }
                formattedString?.also {
                    return "[^0-9.]".toRegex().replace(it,"").toFloat()
                }
                return 0.0F
            }
    }

    /**
     * Read from AnalyticsImpl each time the property is accessed; nothing is cached here.
     */
    @JvmStatic
    val remainAnalyticsLogCount : Int
        get() = AnalyticsImpl.remainAnalyticsLogCount()

    @Deprecated("4.14.0.0")
    class Tracker(var trackingType: TrackingType, var name: String, var id: String, var key: String) : DataModel() {
        var trackerEvents: Map<String, String> = HashMap()
    }

    @Deprecated("4.14.0.0")
    enum class TrackingType(val value: String) {
        SINGULAR("Singular"),
        ADJUST("Adjust"),
        APPSFLYER("AppsFlyer"),
    }


    /**
     * Logs both the provider name and the returned map, unlike the send methods, which log only
     * their input.
     */
    @JvmStatic
    fun getConsent(providerName : String) : Map<String, String>
    {
        val log = "providerName: $providerName"
        LoggerImpl.apiCalledLog(TAG, log)
        return AnalyticsImpl.getConsent(providerName).also {
            LoggerImpl.apiReturnLog(TAG, it.toString())
        }
    }

    @JvmStatic
    fun sendAdRevenueEvent(analyticsAdRevenue: AnalyticsAdRevenue) {
        val log: String = String.format("analyticsAdRevenue = %s", analyticsAdRevenue.toString())
        LoggerImpl.apiCalledLog(TAG, log)
        AnalyticsImpl.sendAdRevenueEvent(analyticsAdRevenue)
    }

    @JvmStatic
    fun sendAdStandardEvent(adData: JSONObject) {
        val log: String = String.format("adData = %s", adData.toString())
        LoggerImpl.apiCalledLog(TAG, log)
        AnalyticsImpl.sendAdStandardEvent(adData)
    }

    @JvmStatic
    fun sendAnalyticsLog(logData : Map<String, Any>) : Boolean {
        return AnalyticsImpl.sendAnalyticsLog(logData)
    }

    @JvmStatic
    fun sendEvent(event: String) {
        val log: String = String.format("event = %s", event)
        LoggerImpl.apiCalledLog(TAG, log)
        AnalyticsImpl.sendEvent(event)
    }

    @JvmStatic
    fun sendEventWithAttributes(
        event: String,
        attributes: AnalyticsAttributes
    ) {
        // The attributes are logged through their toString but sent as toJson, so the log text and
        // the payload may differ in format.
        val log: String = String.format("event = %s, attributes = %s", event, attributes)
        LoggerImpl.apiCalledLog(TAG, log)
        AnalyticsImpl.sendEventWithAttributes(event, attributes.toJson())
    }

    @JvmStatic
    fun sendTutorialComplete() {
        // Calls the public sendEvent, so this call is logged as an ordinary event with the
        // predefined tutorial name.
        sendEvent(AnalyticsImpl.AnalyticsDefineEvent.TUTORIAL_COMPLETE.value)
    }

    @JvmStatic
    fun sendUserEntryFunnelsLogs(
        funnelTrack: String,
        optionTag: String
    ) {
        // Only funnelTrack goes into the log; optionTag is passed on without being logged.
        val log: String = String.format("funnelTrack = %s", funnelTrack)
        LoggerImpl.apiCalledLog(TAG, log)
        AnalyticsImpl.sendUserEntryFunnelsLogs(funnelTrack, optionTag)
    }

    @JvmStatic
    fun setConsent(providerName: String, settings: Map<String, String>) {
        val log = "[$providerName]: $settings"
        LoggerImpl.apiCalledLog(TAG, log)
        AnalyticsImpl.setConsent(providerName, settings)
    }

    @Deprecated("Deprecated 4.14.0")
    @JvmStatic
    @Throws(IOException::class)
    fun setEnableTracker(trackingType: TrackingType, isEnable: Boolean) {
        // Resolves the enum to its display value and uses the same provider path, so
        // TrackingType.ADJUST does the same thing as setEnableTrackerWithName("Adjust").
        val log: String = String.format("trackingType = %s, isEnable = %b", trackingType.value, isEnable)
        LoggerImpl.apiCalledLog(TAG, log)
        AnalyticsImpl.setEnableProvider(trackingType.value, isEnable)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun setEnableTrackerWithName(name: String, isEnable: Boolean) {
        val log: String = String.format("name = %s, isEnable = %b", name, isEnable)
        LoggerImpl.apiCalledLog(TAG, log)
        AnalyticsImpl.setEnableProvider(name, isEnable)
    }




    /**
     * Passes consentMode and the listener straight to AnalyticsImpl, which owns the UI and calls
     * back onConsentModeDismissed; a null consentMode is passed through without any check here.
     */
    @JvmStatic
    fun showConsentMode(consentMode: ConsentMode?, listener : ConsentModeListener) {
        LoggerImpl.apiCalledLog(TAG,"consentMode = $consentMode")
        AnalyticsImpl.showConsentMode(consentMode, listener)
    }
    @JvmStatic
    fun showConsentModeIfRequire(checkCmp: Boolean = true, consentMode: ConsentMode?, listener : ConsentModeListener) {
        LoggerImpl.apiCalledLog(TAG,"consentMode = $consentMode")
        AnalyticsImpl.showConsentModeIfRequire(checkCmp, consentMode, listener)
    }

    /**
     * send log with json data.
     */
    @JvmStatic
    fun sendAnalyticsLog(logData : JSONObject) : Boolean {
        return AnalyticsImpl.sendAnalyticsLog(logData)
    }

}
