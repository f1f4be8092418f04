/*
 * Calls the multi-login precheck endpoint and reduces the reply to an error_code and error_msg
 * pair, where error_code 0 means success. The request URL is set before the base class builds the
 * Request, and toResponse must run before the response property is read.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

internal class AcaLoginMultiPrecheck : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginMultiPrecheck
        return super.toCoreRequest()
    }

    lateinit var response: AcaLoginMultiPrecheckResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaLoginMultiPrecheckResponse(coreResponse)
    }

    internal class AcaLoginMultiPrecheckResponse(coreResponse: Response) :
        ProtocolResponse(coreResponse) {
        override val isSuccess: Boolean
            get() = errorCode == 0

        /**
         * Remains -1 when the transport fails and is reset to -1 when error_code is missing or
         * parsing throws, so isSuccess is false in those cases.
         */
        var errorCode: Int = -1
        var errorMsg: String = ""

        init {
            if (coreResponse.isSuccess) {
                runCatching {
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }.onFailure {
                    Logger.protocolLog(it.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $it"
                }
            }
        }
    }
}
