/*
 * Requests identity-provider data from the AuthCP endpoint through the AuthV4 encrypted exchange.
 * The constructor fills device and app keys into jsonBody, and toCoreRequest sets the URL and lets
 * AuthV4 sign and encrypt the body. toResponse wraps the decrypted reply in IdpResponse.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class AuthIdp : AuthV4() {

    class IdpResponse(coreResponse:Response):AuthV4Response(coreResponse) {

        var data: JSONObject? = null

        /**
         * The superclass init has already decrypted the reply and set resultCode, so "data" is
         * read only for accepted result codes; otherwise data stays null.
         */
        init {
            if(isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                } catch(e:Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] ${e}"
                }
            }
        }
    }


    lateinit var response:IdpResponse
        private set


    init {
        with(jsonBody) {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_did)
            put(HiveKeys.KEY_sdk_version)
            put(HiveKeys.KEY_os_version)
            put(HiveKeys.KEY_os_api_level)
            put(HiveKeys.KEY_os)
            put(HiveKeys.KEY_device_model)
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_game_language)
        }
    }

    override fun toCoreRequest():Request {
        coreRequest.url = UrlManager.AuthCP.authIdp
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse:Response) {
        super.toResponse(coreResponse)
        response = IdpResponse(coreResponse)
    }
}
