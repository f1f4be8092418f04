/*
 * Signs in at UrlManager.AuthV4.signInIdp, sending the sign-in keys plus the provider app id, user
 * id, provider id, token and e-mail flag. SignInIdpResponse keeps the data object and its list
 * array and takes the authorization code from the top level of the content. It also stores the
 * age_gate_u13 policy flag in Configuration.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

internal class SignInIdp : AuthV4() {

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
        jsonBody.put(HiveKeys.KEY_idp_appid)
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
        jsonBody.put(HiveKeys.KEY_idp_token)
        jsonBody.put(HiveKeys.KEY_is_email)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signInIdp
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInIdpResponse(coreResponse)
    }

    lateinit var response: SignInIdpResponse
        private set

    internal class SignInIdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var authorizationCode = ""
        var list: JSONArray? = null
        var data: JSONObject? = null
        var ageGateU13 = false

        init {
            if (isSuccess) {
                try {
                    // list is filled only when data exists, and a data object without a list
                    // leaves it null.
                    data = contentJSONObject.optJSONObject("data")?.also {
                        list = it.optJSONArray("list")
                    }
                    ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false)
                        ?: false
                    Configuration.ageGateU13 = ageGateU13
                    authorizationCode = contentJSONObject.optString("authorization_code")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Fields set before the exception keep their values, and only the result code
                    // and message mark the failure.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
