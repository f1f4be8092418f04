/*
 * Builds the account sanction check request. The init block lists the body fields by key,
 * toCoreRequest points the request at the blacklist URL, and toResponse wraps the reply.
 * BlacklistResponse adds no fields, so callers read only what AuthV4Response exposes.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 계정 제재 확인
 */
class Blacklist : AuthV4()
{
    class BlacklistResponse(coreResponse: Response) : AuthV4Response(coreResponse)

    // Json Body
    init
    {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)

        jsonBody.put(HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.blacklist
        return super.toCoreRequest()
    }

    /**
     * This is lateinit, so reading it before toResponse has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: BlacklistResponse
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BlacklistResponse(coreResponse)
    }
}
