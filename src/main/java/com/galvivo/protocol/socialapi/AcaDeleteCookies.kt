/*
 * Builds the request for a cookie-deletion endpoint and parses its reply into a status code, a
 * message and two optional strings. toCoreRequest sets the URL before the base class builds the
 * Request. After the exchange, toResponse wraps the raw Response in AcaDeleteCookiesResponse,
 * which is then read through the response property. getPeppermintResult rewrites the parsed
 * content into an error_code, error_msg and type form.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class AcaDeleteCookies : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaDeleteCookies
        return super.toCoreRequest()
    }

    /**
     * Set only by toResponse, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: AcaDeleteCookiesResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaDeleteCookiesResponse(coreResponse)
    }

    internal class AcaDeleteCookiesResponse(coreResponse: Response) :
        ProtocolResponse(coreResponse) {
        override val isSuccess: Boolean
            get() = resCode == 200

        /**
         * Stays -1 when the transport fails and is reset to -1 when parsing throws, so isSuccess
         * is false in both cases.
         */
        var resCode: Int = -1
        var resMsg: String = ""
        var resDate: String = ""
        var resApi: String = ""

        init {
            if (coreResponse.isSuccess) {
                runCatching {
                    resCode = contentJSONObject.getInt("res_code")
                    resMsg = contentJSONObject.optString("res_msg")
                    // Uses the resCode just read, so the date fields are filled only when res_code
                    // is 200.
                    if (isSuccess) {
                        contentJSONObject.optJSONObject("date")?.run {
                            resDate = this.optString("date", "")
                            resApi = this.optString("req_api", "")
                        }
                    }
                }.onFailure {
                    Logger.protocolLog(it.toString(), Logger.LogType.Warning)
                    resCode = -1
                    resMsg = "[Exception] $it"
                }
            }
        }

        fun getPeppermintResult(): JSONObject {
            val result = contentJSONObject
            runCatching {
                if (isSuccess) {
                    // Maps res_code 200 to error_code 0, while any other code, such as 401 or the
                    // -1 fallback, is copied unchanged.
                    result.put("error_code", 0)
                } else {
                    result.put("error_code", resCode)
                }
                result.put("error_msg", resMsg)
                result.put("type", "logout")
            }.onFailure {
                Logger.protocolLog(it.toString(), Logger.LogType.Warning)
            }
            return result
        }
    }
}
