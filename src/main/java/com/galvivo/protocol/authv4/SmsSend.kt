/*
 * Requests a verification SMS from the sms send URL and parses the reply into SmsSendResponse,
 * whose signature the caller passes on to SmsVerify. This class adds no body fields of its own,
 * and response is readable only after toResponse has run.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Device management: sends a verification SMS; the reply's signature goes with sms/verify.
 */
class SmsSend : AuthV4() {

    class SmsSendResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var signature = ""

        init {
            if (isSuccess) {
                try {
                    // A missing data object or signature leaves an empty string; the field is read
                    // only on success, and an exception marks the answer failed with resultCode
                    // -1.
                    signature = contentJSONObject.optJSONObject("data")?.optString("signature") ?: ""
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: SmsSendResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.smsSend
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsSendResponse(coreResponse)
    }
}
