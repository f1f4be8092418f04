/*
 * Sends a request to delete the device user, keyed by app id, player id and signature, to the
 * device-delete-user URL. Callers read the outcome from response, which adds no fields and exists
 * only after toResponse.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 기기 사용자 삭제
 */
class DeviceDeleteUser : AuthV4()
{
    class DeviceDeleteUserResponse(coreResponse: Response) : AuthV4Response(coreResponse)

    // Json Body
    init
    {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_signature)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceDeleteUser
        return super.toCoreRequest()
    }

    lateinit var response: DeviceDeleteUserResponse
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceDeleteUserResponse(coreResponse)
    }
}
