/*
 * Sends the getUid request with the same ten keys as GetToken. These cover the app and device, SDK
 * and OS details, country, game language and player_id. The reply is kept as GetUidResponse, which
 * adds nothing to AuthV4Response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * Auth API
 */
class GetUid: AuthV4() {

    /** @see AuthV4.AuthV4Response */
    class GetUidResponse(coreResponse: Response): AuthV4Response(coreResponse)

    /** @see GetUidResponse */
    lateinit var response: GetUidResponse
        /**
         * Assigned only in toResponse; reading it before then throws.
         */
        private set

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_did)
            put(HiveKeys.KEY_sdk_version)
            put(HiveKeys.KEY_os_version)
            put(HiveKeys.KEY_os_api_level)
            put(HiveKeys.KEY_os)
            put(HiveKeys.KEY_device_model)
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_game_language)
            put(HiveKeys.KEY_player_id)
        }
    }

    /** Convert the Protocol Class to Core.Request Class */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getUid
        return super.toCoreRequest()
    }

    /**
     * Base handling runs first, then the typed response is stored.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetUidResponse(coreResponse)
    }
}
