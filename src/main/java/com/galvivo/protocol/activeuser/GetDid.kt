/*
 * Sends the active-user did request with device-describing keys, including os_api_level and zone,
 * which the Download request does not send. The reply is wrapped in GetDidResponse, which adds no
 * parsing of its own; unlike DownloadResponse, it does not extract did or session limits itself.
 * As in the sibling requests, toCoreRequest sets the URL before delegating, and toResponse runs
 * the base handling before assigning response.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetDid: ActiveUser() {
    class GetDidResponse(coreResponse: Response): ActiveUserResponse(coreResponse)

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getDid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetDidResponse(coreResponse)
    }
    /**
     * Assigned only by toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GetDidResponse
        private set

    init {
        jsonBody.put(KEY_advertising_id)
        jsonBody.put(KEY_android_id)
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_appversion)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_device)
        jsonBody.put(KEY_emulator)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_hacking)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_mdn)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_osversion)
        jsonBody.put(KEY_platform)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_timezone)
        jsonBody.put(KEY_vendor_id)
        jsonBody.put(KEY_zone)
    }
}
