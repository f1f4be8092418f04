/*
 * Sends a device removal request, identified by app id, player id and seq, to the device-delete
 * URL. DeviceDeleteResponse adds nothing to AuthV4Response, and response is set only once
 * toResponse has run.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 기기 제거
 */
class DeviceDelete : AuthV4()
{
    class DeviceDeleteResponse(coreResponse: Response) : AuthV4Response(coreResponse)

    // Json Body
    init
    {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_seq)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceDelete
        return super.toCoreRequest()
    }

    lateinit var response: DeviceDeleteResponse
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceDeleteResponse(coreResponse)
    }
}
