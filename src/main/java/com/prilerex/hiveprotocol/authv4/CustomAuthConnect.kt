/*
 * Builds the request linking a custom auth key to a player and reads back the linked identity. The
 * body keys are listed at construction, and toCoreRequest sets the custom-auth-connect URL before
 * delegating. toResponse wraps the reply in CustomAuthConnectResponse, whose init extracts the
 * player and IdP ids from the "data" object without first checking isSuccess().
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
 * 커스텀 인증 연결
 */
class CustomAuthConnect : AuthV4()
{

    class CustomAuthConnectResponse(coreResponse: Response) : AuthV4Response(coreResponse)
    {
        var idpUserId:    String = ""
        var idpId:        String = ""
        var playerId:     Long = 0
        var data:         JSONObject? = null

        init
        {
            try
            {
                data = contentJSONObject.optJSONObject("data")
                // The fields keep their defaults when "data" is absent: playerId stays 0 and both
                // ids stay "". optLong and optString also give 0 and "" for a missing key, so a
                // reply of {"data":{}} looks the same as one with no data.
                if (data != null) {
                    playerId = data!!.optLong("player_id")
                    idpUserId = data!!.optString("idp_user_id")
                    idpId = data!!.optString("idp_id")
                }
            }
            catch (e: Exception)
            {
                Logger.protocolLog("$e", LogType.Warning)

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
        // This uses KEY_hive_country where the sibling requests use KEY_country.
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_game_language)

        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_custom_auth_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.customAuthConnect
        return super.toCoreRequest()
    }

    lateinit var response: CustomAuthConnectResponse
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CustomAuthConnectResponse(coreResponse)
    }
}
