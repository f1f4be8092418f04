/*
 * Exchanges or refreshes an identity-provider token through the AuthV4 encrypted exchange. The
 * constructor adds device fields plus the code, verifier, grant type and refresh token keys to
 * jsonBody, and toCoreRequest sets the token URL before AuthV4 encrypts the body. toResponse
 * parses the reply into IdpResponse, whose fields hold the returned identity and token values.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class AuthIdpToken : AuthV4() {

    class IdpResponse(coreResponse:Response):AuthV4Response(coreResponse) {

        var idpId = null as String?

        var idpUserId = null as String?

        var idpToken = null as String?

        var idpRefreshToken = null as String?

        var idpTokenExpireIn = 0

        var data: JSONObject? = null

        init {
            if(isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                    // With org.json, missing string keys become "" and a missing "expires_in"
                    // becomes 0, so a "data" object lacking these keys still yields empty strings
                    // rather than nulls; the fields stay null only when "data" is absent.
                    data?.let {
                        idpId = data!!.optString("idp_id")
                        idpUserId = data!!.optString("idp_user_id")
                        idpToken = data!!.optString("idp_token")
                        idpRefreshToken = data!!.optString("refresh_token")
                        idpTokenExpireIn = data!!.optInt("expires_in")
                    }
                } catch(e:Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // An exception while parsing sets resultCode to -1, which makes isSuccess
                    // false.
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
            put(HiveKeys.KEY_idp_code)
            put(HiveKeys.KEY_idp_id)
            put(HiveKeys.KEY_redirect_uri)
            put(HiveKeys.KEY_code_verifier)
            put(HiveKeys.KEY_grant_type)
            put(HiveKeys.KEY_refresh_token)
        }
    }

    override fun toCoreRequest():Request {
        coreRequest.url = UrlManager.AuthV4.authIdpToken
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse:Response) {
        super.toResponse(coreResponse)
        response = IdpResponse(coreResponse)
    }
}
