/*
 * Sends the deviceModifyUser request with six body keys, including phone number, phone code and
 * signature. The reply is kept as DeviceModifyUserResponse, which only inherits the AuthV4Response
 * fields.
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
class DeviceModifyUser: AuthV4() {

    /** @see AuthV4.AuthV4Response */
    class DeviceModifyUserResponse(coreResponse: Response): AuthV4Response(coreResponse)

    /** @see DeviceModifyUserResponse */
    lateinit var response: DeviceModifyUserResponse
        private set

    /**
     * Runs at construction, so these put calls on jsonBody happen before toCoreRequest can be
     * called.
     */
    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_player_id)
            put(HiveKeys.KEY_phone_number)
            put(HiveKeys.KEY_phone_code)
            put(HiveKeys.KEY_signature)
            put(HiveKeys.KEY_did)
        }
    }

    /** Convert the Protocol Class to Core.Request Class */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceModifyUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceModifyUserResponse(coreResponse)
    }
}
