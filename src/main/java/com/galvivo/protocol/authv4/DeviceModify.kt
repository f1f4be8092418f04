/*
 * Sends the deviceModify request. The init block passes five keys to put on jsonBody, among them
 * seq and device_name, and toCoreRequest sets the endpoint. toResponse stores the reply as
 * DeviceModifyResponse, which adds nothing to AuthV4Response.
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
class DeviceModify: AuthV4() {

    /** @see AuthV4.AuthV4Response */
    class DeviceModifyResponse(coreResponse: Response): AuthV4Response(coreResponse)

    /** @see DeviceModifyResponse */
    lateinit var response: DeviceModifyResponse
        /**
         * Holds a value only after toResponse has run; earlier access throws.
         */
        private set

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_player_id)
            put(HiveKeys.KEY_seq)
            put(HiveKeys.KEY_device_name)
            put(HiveKeys.KEY_did)
        }
    }

    /** Convert the Protocol Class to Core.Request Class */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceModify
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceModifyResponse(coreResponse)
    }
}
