/*
 * Exchanges an authorization code for tokens. The request adds grant type, client id,
 * authorization code and code verifier to the login-center fields, and the reply yields access and
 * refresh tokens. The base response init runs first, decrypting and setting errno, so token
 * parsing happens only when that succeeded.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 用authorization code换取token
 */
class OauthToken : LoginCenter() {
    lateinit var response: OauthTokenResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_grant_type)
        jsonBody.put(HiveKeys.KEY_client_id)
        jsonBody.put(HiveKeys.KEY_authorization_code)
        jsonBody.put(HiveKeys.KEY_code_verifier)
    }

    override fun toCoreRequest(): Request {
        // --- 协议定制 ↓ ---
        coreRequest.url = UrlManager.LoginCenter.oauthToken
        // --- 协议定制 ↑ ---

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        // Set only here, after the empty base toResponse; reading response earlier throws.
        response = OauthTokenResponse(coreResponse)
    }

    /**
     * 响应对象
     */
    class OauthTokenResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var accessToken: String = ""
        var refreshToken: String = ""

        init {
            // isSuccess is already settled by the base init, so a failed decrypt or an errno other
            // than 0 or 2300 leaves both tokens empty.
            if (isSuccess) {
                try {
                    // --- 协议定制 ↓ ---
                    accessToken = contentJSONObject.optString("access_token")
                    refreshToken = contentJSONObject.optString("refresh_token")
                    // --- 协议定制 ↑ ---
                } catch (e: Throwable) {
                    // This catches Throwable, which is wider than in the other responses; any
                    // failure resets errno to -1, so isSuccess turns false.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
