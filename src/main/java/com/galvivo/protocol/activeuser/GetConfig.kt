/*
 * Sends the active-user config request and wraps the reply without reading any content fields. The
 * body carries the same keys as the agreement request without app_version_display, plus timestamp
 * and timezone_offset. toCoreRequest sets the config URL before delegating, and toResponse runs
 * the base handling before storing a GetConfigResponse.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetConfig: ActiveUser() {
    class GetConfigResponse(coreResponse: Response): ActiveUserResponse(coreResponse)

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getConfig
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetConfigResponse(coreResponse)
    }
    /**
     * Assigned only by toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GetConfigResponse
        private set

    init {
        jsonBody.put(KEY_agreement_sms)
        jsonBody.put(KEY_agreement_version)
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_appversion)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_mdn)
        jsonBody.put(KEY_platform)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_timestamp)
        jsonBody.put(KEY_timezone)
        jsonBody.put(KEY_timezone_offset)
    }
}
