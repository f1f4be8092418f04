/*
 * Checks the SMS code at the sms verify URL and parses the reply into SmsVerifyResponse, whose
 * signature stands for the verified phone. This class adds no body fields of its own, and response
 * is readable only after toResponse has run.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Device management: checks the SMS code against the signature of sms/send; the reply's signature proves the phone.
 */
class SmsVerify : AuthV4() {

    class SmsVerifyResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var signature = ""

        init {
            if (isSuccess) {
                try {
                    // A missing data object or signature leaves an empty string; the field is read
                    // only on success, and an exception marks the answer failed with resultCode -1
                    // and the exception text in resultMsg.
                    signature = contentJSONObject.optJSONObject("data")?.optString("signature") ?: ""
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: SmsVerifyResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.smsVerify
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsVerifyResponse(coreResponse)
    }
}
