/*
 * Sends a request with app, device, locale and agreement keys to UrlManager.AuthV4.idp and parses
 * the reply. toCoreRequest sets the URL before the base class builds the Request. toResponse wraps
 * the reply in IdpResponse, which keeps the data array and copies the age_gate_u13 policy flag
 * into Configuration.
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

internal class Idp : AuthV4() {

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
        coreRequest.url = UrlManager.AuthV4.idp
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IdpResponse(coreResponse)
    }

    /**
     * Only toResponse assigns this, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: IdpResponse
        private set

    internal class IdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONArray? = null
        var ageGateU13 = false
        init {
            // This runs after the AuthV4Response constructor, so isSuccess and contentJSONObject
            // are already set. On a failed reply, data stays null and Configuration is left
            // untouched.
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")
                    // A missing policy object and a missing flag both give false, while
                    // {"policy":{"age_gate_u13":true}} gives true.
                    ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false)
                        ?: false
                    Configuration.ageGateU13 = ageGateU13
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
