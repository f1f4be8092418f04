/*
 * Builds the request that links an IdP account to a player, carrying device fields plus the IdP
 * user, id, token and signature-related keys. toCoreRequest sets the connect URL and hands off to
 * AuthV4. toResponse lets the base class handle the reply first, then stores a ConnectResponse, so
 * callers must run toResponse before reading response.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Logger.LogType
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

/**
 * IdP 연결 요청
 */
class Connect : AuthV4()
{
    class ConnectResponse(coreResponse: Response) : AuthV4Response(coreResponse)
    {
        var data: JSONObject? = null

        init
        {
            try
            {
                // Unlike most sibling responses, this runs whether or not the call succeeded.
                // optJSONObject yields null when "data" is missing or is not an object, so data
                // stays nullable.
                data = contentJSONObject.optJSONObject("data")
            }
            catch (e: Exception)
            {
                Logger.protocolLog("$e", LogType.Warning)

                // On any exception, resultCode is overwritten with -1 and resultMsg with the
                // exception text, so the failure shows through the base fields.
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
    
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
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
        jsonBody.put(HiveKeys.KEY_idp_token)
        jsonBody.put(HiveKeys.KEY_public_key_url)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_salt)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_bundle_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.connect
        return super.toCoreRequest()
    }

    lateinit var response: ConnectResponse
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ConnectResponse(coreResponse)
    }
}
