/*
 * Builds the sign-in request for custom authentication, which sends the custom auth key and
 * agreement instead of a player id. toCoreRequest sets the sign-in URL and then delegates.
 * toResponse stores a CustomAuthSignInIdpResponse after the base class has handled the reply. That
 * response parses only when isSuccess() holds, so on failure list and data stay null and
 * ageGateU13 stays false.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Logger.LogType
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * 커스텀 인증 IdP 로그인
 */
class CustomAuthSignInIdp : AuthV4()
{
    class CustomAuthSignInIdpResponse(coreResponse: Response) : AuthV4Response(coreResponse)
    {
        var list:      JSONArray? = null
        var data:      JSONObject? = null
        var ageGateU13: Boolean = false

        init
        {
            if (isSuccess()) {
                try
                {
                    data = contentJSONObject.optJSONObject("data")
                    if (data != null)
                    {
                        // list stays null when "data" has no "list" array.
                        list   = data!!.optJSONArray("list")
                    }

                    // policy is read from the top level of the content, beside "data" rather than
                    // inside it. A missing policy or key gives false:
                    // {"policy":{"age_gate_u13":true}} gives true, while {} gives false.
                    val policy = contentJSONObject.optJSONObject("policy")
                    ageGateU13 = policy?.optBoolean("age_gate_u13", false) ?: false
                }
                catch (e: Exception)
                {
                    Logger.protocolLog("$e", LogType.Warning)

                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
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

        jsonBody.put(HiveKeys.KEY_custom_auth_key)
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.customAuthSignInIdp
        return super.toCoreRequest()
    }

    lateinit var response: CustomAuthSignInIdpResponse
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CustomAuthSignInIdpResponse(coreResponse)
    }
}
