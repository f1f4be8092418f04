/*
 * Base for push requests: the body goes out as plain serialized JSON after putCI, with no
 * signature, timestamp or encryption as in Provision. PushResponse reads errno and error on
 * transport success. Subclass responses read their own fields only when errno is 0.
 */
package com.galvivo.protocol.push

import com.galvivo.core.Logger
import com.galvivo.core.Logger.protocolLog
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class Push : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    /**
     * Empty; subclasses call super first and then build their response.
     */
    override fun toResponse(coreResponse: Response) {
    }


    open class PushResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * The -1 default keeps isSuccess false when transport fails or errno is absent.
         */
        var errno = -1
        var error = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    contentJSONObject.also {
                        // getInt throws when errno is missing, and the catch below stores -1.
                        errno = it.getInt("errno")
                        error = it.optString("error")
                    }
                }
            } catch (e: Exception) {
                e.toString().protocolLog(Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }

        override val isSuccess: Boolean
            get() = errno == 0
    }
}
