/*
 * Sends the disconnect request with twelve keys. These are app and device ids, SDK and OS details,
 * country, game language, player_id, and the idp_user_id and idp_id pair. The reply is kept as
 * DisconnectResponse, which declares no fields of its own.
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
class Disconnect: AuthV4() {

    /** @see AuthV4.AuthV4Response */
    class DisconnectResponse(coreResponse: Response): AuthV4Response(coreResponse)

    /** @see DisconnectResponse */
    lateinit var response: DisconnectResponse
        /**
         * Unset until toResponse; the private setter stops callers from assigning it.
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
            put(HiveKeys.KEY_idp_user_id)
            put(HiveKeys.KEY_idp_id)
        }
    }

    /** Convert the Protocol Class to Core.Request Class */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.disconnect
        return super.toCoreRequest()
    }

    /**
     * Base handling comes first; only then is the typed response stored.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DisconnectResponse(coreResponse)
    }
}
