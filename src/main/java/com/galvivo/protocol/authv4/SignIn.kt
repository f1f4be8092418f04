/*
 * Builds the sign-in request for UrlManager.AuthV4.signIn from app, device, locale and agreement
 * keys, and parses the reply into SignInResponse. Besides keeping the data object, the response
 * reads the authorization code. It also writes the policy's age_gate_u13 flag to the shared
 * Configuration on every successful reply.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class SignIn : AuthV4() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signIn
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInResponse(coreResponse)
    }

    lateinit var response: SignInResponse
        private set

    internal class SignInResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var authorizationCode = ""
        var data: JSONObject? = null
        var ageGateU13 = false

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    // An absent policy or flag gives false, so a successful reply without a policy
                    // resets Configuration.ageGateU13 to false.
                    ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false)
                        ?: false
                    Configuration.ageGateU13 = ageGateU13
                    // This is read from the top level of the content, not from data, and optString
                    // gives an empty string when the field is absent.
                    authorizationCode = contentJSONObject.optString("authorization_code")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
