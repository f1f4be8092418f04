/*
 * Sends one analytics log entry. The constructor fills the JSON body with app, device and log
 * fields, and toCoreRequest points the request at the analytics log URL before Analytics
 * compresses it; toResponse stores the parsed reply in response.
 */
package com.galvivo.protocol.analytics

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class AnalyticsLog : Analytics() {

    class AnalyticsLogResponse(coreResponse:Response):AnalyticsResponse(coreResponse)

    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: AnalyticsLogResponse
        private set

    init {
        with(jsonBody) {
            put(HiveKeys.KEY_appId)
            put(HiveKeys.KEY_app_version)
            put(HiveKeys.KEY_app_version_display)
            put(HiveKeys.KEY_channel)
            put(HiveKeys.KEY_company)
            put(HiveKeys.KEY_companyIndex)
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_cpu)
            put(HiveKeys.KEY_device_language)
            put(HiveKeys.KEY_game)
            put(HiveKeys.KEY_gameLanguage)
            put(HiveKeys.KEY_logBody)
            put(HiveKeys.KEY_market)
            put(HiveKeys.KEY_model)
            put(HiveKeys.KEY_os)
            put(HiveKeys.KEY_os_version)
            put(HiveKeys.KEY_sdk_version)
        }
    }

    override fun toCoreRequest():Request {
        // The URL is set before calling super so the base request is built with it.
        coreRequest.url = UrlManager.Analytics.analyticsLog
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse:Response) {
        super.toResponse(coreResponse)
        response = AnalyticsLogResponse(coreResponse)
    }
}
