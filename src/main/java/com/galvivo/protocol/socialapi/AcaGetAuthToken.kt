/*
 * Requests an auth token pair and parses the reply. toCoreRequest sets the endpoint URL before the
 * base class builds the Request, and toResponse stores an AcaGetAuthTokenResponse holding
 * res_code, res_msg and, on success, the access and refresh tokens.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

internal class AcaGetAuthToken : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaGetAuthToken
        return super.toCoreRequest()
    }

    lateinit var response: AcaGetAuthTokenResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaGetAuthTokenResponse(coreResponse)
    }

    internal class AcaGetAuthTokenResponse(coreResponse: Response) :
        ProtocolResponse(coreResponse) {
        override val isSuccess: Boolean
            get() = resCode == 200

        var resCode: Int = -1
        var resMsg: String = ""
        var accessToken: String = ""
        var refreshToken: String = ""

        init {
            if (coreResponse.isSuccess) {
                runCatching {
                    // getInt throws when res_code is missing or not numeric, and onFailure then
                    // resets resCode to -1 and puts the exception text in resMsg.
                    resCode = contentJSONObject.getInt("res_code")
                    resMsg = contentJSONObject.optString("res_msg")
                    if (isSuccess) {
                        contentJSONObject.optJSONObject("res_data")?.run {
                            // getString throws if a token is absent, which sends control to the
                            // same failure branch, but a missing res_data object leaves both
                            // tokens empty with no error.
                            accessToken = this.getString("access_token")
                            refreshToken = this.getString("refresh_token")
                        }
                    }
                }.onFailure {
                    Logger.protocolLog(it.toString(), Logger.LogType.Warning)
                    resCode = -1
                    resMsg = "[Exception] $it"
                }
            }
        }
    }
}
