/*
 * Requests the app's agreement settings and turns the reply into fields that are also copied into
 * the global Configuration. The constructor fills jsonBody with agreement, app and locale keys.
 * toCoreRequest sets the agreement URL and then delegates, and toResponse runs the base handling
 * before building GetAgreementResponse. Building that response has side effects: it may set
 * HiveTime's base time from the HTTP Date header, and it writes app, country, company, game and
 * client data into Configuration, so later readers see the last parsed reply.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.*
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

class GetAgreement: ActiveUser() {
    /**
     * Defaults of -1, -1000 and empty strings mark values the reply did not supply. typeTerms
     * starts true but becomes false when an agreement object is present without is_show_terms,
     * because optBoolean returns false for a missing key.
     */
    class GetAgreementResponse(coreResponse: Response): ActiveUserResponse(coreResponse) {
        var agreement_show = -1
        var agreement_version = -1
        var agreement_url = ""
        var agreement_review_url = ""
        var agreement_scheme = ""
        var typeTerms = true
        var agreement_ex_show = -1
        var agreement_ex_url = ""
        var appindex = -1
        var hive_country: String? = ""
        var company: String = ""
        var companyName: String = ""
        var gameId: String = ""
        var primaryClientId: String = ""
        var gameIndex: String = ""
        var effectiveStatusAppStoreAccountability = -1000
        var typeSms = false

        var timezone: JSONObject? = null
        var companyIndex = 0
        var oauthClientsInfo: JSONArray? = null
        var isUsedAppStoreAccountability = false

        init {
            // Take the server's Date header as base time if none has been set yet
            try {
                // This runs whether or not the call succeeded, and only while no base time is set,
                // so the first reply with a parseable Date header wins. A parse error is only
                // logged and does not change errno.
                if (!HiveTime.isSetBaseTime()) {
                    val dateString = coreResponse.header["Date"]
                    if (dateString != null) {
                        // The pattern matches the RFC 1123 form that HTTP uses for Date, which has
                        // English day and month names, hence Locale.US.
                        val format = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
                        val date = format.parse(dateString)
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
                    val agreement = contentJSONObject.optJSONObject("agreement")
                    if (agreement != null) {
                        agreement_show = agreement.optInt("show")
                        agreement_version = agreement.optInt("version")
                        agreement_url = agreement.optString("url")
                        agreement_review_url = agreement.optString("review_url")
                        agreement_scheme = agreement.optString("scheme")

                        typeTerms = agreement.optBoolean("is_show_terms")
                        typeSms = agreement.optBoolean("is_show_sms")
                    }

                    val agreement_ex = contentJSONObject.optJSONObject("agreement_ex")
                    // agreement_ex_show acts as a presence flag: 1 when the agreement_ex object
                    // exists and 0 when it does not. It keeps -1 only if parsing never gets this
                    // far.
                    if (agreement_ex == null) {
                        agreement_ex_show = 0
                    } else {
                        agreement_ex_show = 1
                        agreement_ex_url = agreement_ex.optString("url")
                    }

                    // optInt yields 0 for a missing appindex, and that 0 is still written to
                    // Configuration, overwriting any earlier value. The same holds for
                    // hive_country, company, companyName, companyIndex and gameId, which get empty
                    // strings or 0.
                    appindex = contentJSONObject.optInt("appindex")
                    Configuration.appindex = appindex

                    val hiveCountry = contentJSONObject.optString("hive_country")
                    hive_country = hiveCountry
                    Configuration.hiveCountry = hiveCountry

                    val timezoneObject = contentJSONObject.optJSONObject("timezone")
                    // Unlike the fields around it, Configuration.timezone is left untouched when
                    // the reply has no timezone object.
                    if (timezoneObject != null) {
                        timezone = timezoneObject
                        Configuration.timezone = timezoneObject
                    }

                    company = contentJSONObject.optString("company")
                    Configuration.company = company

                    companyName = contentJSONObject.optString("company_name")
                    Configuration.companyName = companyName

                    companyIndex = contentJSONObject.optInt("company_index")
                    Configuration.companyIndex = companyIndex

                    gameId = contentJSONObject.optString("game_id")
                    Configuration.gameId = gameId

                    Configuration.minGooglePlayServices = contentJSONObject.optInt("min_google_play_services", 0)

                    // The client with issue_order "0" is the primary one
                    oauthClientsInfo = contentJSONObject.optJSONArray("oauth_clients_info")
                    // Each matching entry overwrites primaryClientId and gameIndex, so with two
                    // clients whose issue_order is "0" the later one in the array is kept. With no
                    // match, both stay empty and Configuration is not changed.
                    if (oauthClientsInfo != null) {
                        for (index in 0..oauthClientsInfo!!.length()) {
                            val clientInfo = oauthClientsInfo!!.optJSONObject(index)
                            if (clientInfo != null && clientInfo.optString("issue_order") == "0") {
                                primaryClientId = clientInfo.optString("client_id")
                                Configuration.primaryClientId = primaryClientId

                                gameIndex = clientInfo.optString("game_index")
                                Configuration.gameIndex = gameIndex
                            }
                        }
                    }
                    val appStoreAccountability: JSONObject? = contentJSONObject.optJSONObject("app_store_accountability_act")
                    // This block is skipped when the object is absent, so Configuration keeps its
                    // previous age-range settings. When the object is present, a missing is_used
                    // gives false and a missing effective_status gives -1000.
                    appStoreAccountability?.let {
                        isUsedAppStoreAccountability = it.optBoolean("is_used", false)
                        Configuration.isUsedAgeRange = isUsedAppStoreAccountability

                        effectiveStatusAppStoreAccountability = it.optInt("effective_status", -1000)
                        Configuration.effectiveStatusAgeRange = effectiveStatusAppStoreAccountability
                    }

                } catch (e: Exception) {
                    // An exception sets errno to -1 and fills the error text, but Configuration
                    // keeps whatever was written before the throw.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getAgreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetAgreementResponse(coreResponse)
    }
    lateinit var response: GetAgreementResponse
        private set

    init {
        jsonBody.put(KEY_agreement_sms)
        jsonBody.put(KEY_agreement_version)
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_appversion)
        jsonBody.put(KEY_app_version_display)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_mdn)
        jsonBody.put(KEY_platform)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_timezone)
    }
}
