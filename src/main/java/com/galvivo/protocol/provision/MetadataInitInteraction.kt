/*
 * Fetches provisioning metadata through a JSON-typed request carrying app, OS, country and time
 * keys. The response fills many settings from the "data" object. Building the response also has
 * global side effects: it seeds HiveTime's base time from the HTTP Date header and can replace
 * UrlManager's analytics URLs. toCoreRequest sets the URL and content type before delegating to
 * the base class, and toResponse must run before response is read.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class MetadataInitInteraction : Provision() {

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_app_version)
            put(HiveKeys.KEY_app_version_display)
            put(HiveKeys.KEY_os)
            put(HiveKeys.KEY_sdk_version)
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_device_country)
            put(HiveKeys.KEY_os_version)
            put(HiveKeys.KEY_timestamp)
            put(HiveKeys.KEY_timezone_offset)
            put(HiveKeys.KEY_hive_certification_key)
        }
    }

    class MetadataInitInteractionResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {

        /**
         * These defaults remain when the result failed or had no "data". Once setData runs, each
         * plain optString or optInt read overwrites them, with "" or 0 for missing keys.
         */
        var hiveCountry: String = ""

        /** 사용자 시간대 정보 */
        var timezone: JSONObject? = null

        var dataJSONObject: JSONObject? = null

        var oauthClientsInfo: JSONArray? = null

        var maintenanceInfoJSONArray: JSONArray? = null

        var whiteListDomains: JSONArray? = null

        var minGooglePlayServices: Int = 0

        var googleLegacySupport: Boolean = false

        var company: String = ""

        var companyName: String = ""

        var companyIndex: Int = 0

        /**
         * Starts at -1, but optInt("appindex") in setData yields 0 when the key is missing, so -1
         * survives only when setData never runs.
         */
        var appindex: Int = -1

        var gameId: String = ""

        var isOfflineMode: Boolean = false

        var isCcuDeactivate: Boolean = false

        var isEEACountry: Boolean = false

        var primaryClientId: String = ""

        var gameIndex: String = ""

        var verificationMode: String = ""

        var isUsedAppStoreAccountability: Boolean = false

        /**
         * -1000 remains when the app_store_accountability_act object or its effective_status key
         * is absent.
         */
        var effectiveStatusAppStoreAccountability: Int = -1000

        /** vietnam_game_license.is_shown 값 */
        var isFunTapUnderGovernmentReview: Boolean = false

        init {
            try {
                // The server's Date header seeds HiveTime's base time only once, while it is unset.
                // This runs even for failed responses, and parse errors are only logged without
                // changing resultCode.
                if (HiveTime.isSetBaseTime.not()) {
                    val dateStrig = header["Date"]
                    if (dateStrig != null) {
                        // The pattern matches the HTTP-date form: short weekday, day, short month
                        // name, year, time and zone. Locale.US keeps English day and month names
                        // parsable whatever the device locale is.
                        val simpleDateFormat = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
                        val date = simpleDateFormat.parse(dateStrig)
                        if (date != null) {
                            HiveTime.setBaseTime(Timestamp(date.time))
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }

            if (isSuccess) {
                try {
                    // Unlike the Date header handling above, a failure here marks the response
                    // failed with resultCode -1 and the exception text in resultMsg.
                    val jsonObject = contentJSONObject.optJSONObject("data")
                    jsonObject?.let(::setData)
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }

        @Throws(Exception::class)
        fun setData(data: JSONObject) {
            this.dataJSONObject = data

            maintenanceInfoJSONArray = data.optJSONArray("maintenance")
            hiveCountry = data.optString("hive_country")
            timezone = data.optJSONObject("timezone")
            whiteListDomains = data.optJSONArray("white_list")
            minGooglePlayServices = data.optInt("min_google_play_services", 0)
            googleLegacySupport = convertProvisionFlagResponse(data.optString("google_legacy_support"))

            company = data.optString("company")
            companyName = data.optString("company_name")
            companyIndex = data.optInt("company_index")
            appindex = data.optInt("appindex")
            gameId = data.optString("game_id")

            isOfflineMode = convertProvisionFlagResponse(data.optString("is_offline_mode"))
            isCcuDeactivate = convertProvisionFlagResponse(data.optString("is_ccu_deactivate"))
            isEEACountry = convertProvisionFlagResponse(data.optString("is_eea_country"))

            oauthClientsInfo = data.optJSONArray("oauth_clients_info")
            oauthClientsInfo?.let {
                // Scans the entries and takes client_id and game_index from the one whose
                // issue_order reads "0". A numeric 0 also matches, because optString converts it
                // to "0". If several entries match, the last one wins. Entries that are not
                // objects give null and are skipped. If none match, both values stay "".
                val lastIndex = it.length()
                if (lastIndex >= 0) {
                    for (i in 0..lastIndex) {
                        val o = it.optJSONObject(i)
                        if (o != null && o.optString("issue_order") == "0") {
                            primaryClientId = o.optString("client_id")
                            gameIndex = o.optString("game_index")
                        }
                    }
                }
            }

            verificationMode = data.optString("verification_mode")

            // Both fields change only when this object exists. Missing keys inside it fall back to
            // false and -1000.
            data.optJSONObject("app_store_accountability_act")?.let {
                isUsedAppStoreAccountability = it.optBoolean("is_used", false)
                effectiveStatusAppStoreAccountability = it.optInt("effective_status", -1000)
            }

            data.optJSONObject("vietnam_game_license")?.let {
                isFunTapUnderGovernmentReview = it.optBoolean("is_shown", false)
            }

            // Side effect: a present analytics_setting object replaces the global
            // analytics URLs of UrlManager; when absent, the previous value stays.
            data.optJSONObject("analytics_setting")?.let {
                UrlManager.setAnalyticsUrl(it)
            }
        }
    }

    lateinit var response: MetadataInitInteractionResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.apply {
            url = UrlManager.Provision.metadataInitInteraction
            contentType = Request.ContentType.JSON
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MetadataInitInteractionResponse(coreResponse)
    }
}
