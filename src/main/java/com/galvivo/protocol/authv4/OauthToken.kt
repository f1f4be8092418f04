/*
 * Builds the request for UrlManager.AuthV4.oauthToken from the app, device, client and grant-type
 * keys. It then turns the reply into OauthTokenResponse, whose access and refresh tokens come from
 * the data object.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class OauthToken : AuthV4() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_client_id)
        jsonBody.put(HiveKeys.KEY_grant_type)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.oauthToken
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = OauthTokenResponse(coreResponse)
    }

    lateinit var response: OauthTokenResponse
        private set

    internal class OauthTokenResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var accessToken = ""
        var refreshToken = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                // runCatching catches any Throwable, not just Exception. onFailure then marks the
                // response failed with resultCode -1 and a message built from the error.
                runCatching {
                    // A missing data object leaves both tokens as empty strings, and an absent
                    // field inside data also gives an empty string.
                    data = contentJSONObject.optJSONObject("data")?.also {
                        accessToken = it.optString("access_token")
                        refreshToken = it.optString("refresh_token")
                    }
                }.onFailure { e ->
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
