/*
 * Base for active-user requests that send a JSON body and read an errno/error answer. Subclasses
 * set the URL and call super.toCoreRequest, which adds the CI fields, serializes the body and
 * hands on to ProtocolRequest. Their response classes extend ActiveUserResponse, which judges
 * success by errno alone.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.Logger
import com.galvivo.core.Logger.protocolLog
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base of the active-user gateway requests: a JSON body with the CI fields. The gateway answers
 * errno (0 = success) and error.
 */
open class ActiveUser : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        // The CI fields are added right before serializing, so anything a subclass put into
        // jsonBody before calling super is included.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    /**
     * Parses nothing itself; subclasses build their own response object after calling super.
     */
    override fun toResponse(coreResponse: Response) {
    }

    open class ActiveUserResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errno = -1
        var error = ""

        init {
            try {
                // A failed transport leaves errno at -1, so isSuccess is false without reading the
                // body; a missing errno key throws and also ends at -1.
                if (coreResponse.isSuccess) {
                    errno = contentJSONObject.getInt("errno")
                    error = contentJSONObject.optString("error")
                }
            } catch (e: Exception) {
                e.toString().protocolLog(Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }

        /**
         * Only errno decides, e.g. a transport success with errno 3 still counts as failure.
         */
        override val isSuccess: Boolean
            get() = errno == 0
    }
}
