/*
 * Serves as the base for user-engagement requests. Subclasses set the URL, and this class writes
 * jsonBody into the request body. The nested response reads code and msg from the reply's JSON
 * content.
 */
package com.galvivo.protocol.userengagement

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class UserEngagement(): ProtocolRequest() {

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class UserEngagementResponse(coreResponse: Response): ProtocolResponse(coreResponse) {
        /**
         * Stays 501 when the core response failed or parsing threw, so isSuccess is then false.
         */
        var code: Int = 501
        var msg: String = ""

        init {
            try {
                if(coreResponse.isSuccess) {
                    code = contentJSONObject.getInt("code")
                    msg = contentJSONObject.optString("msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                code = 501
                // A missing or non-integer code lands here, and msg carries the exception text.
                msg = "[Exception] $e"
            }
        }

        /**
         * Only a parsed code of exactly 100 counts as success.
         */
        override val isSuccess: Boolean
            get() = code == 100

    }
}
