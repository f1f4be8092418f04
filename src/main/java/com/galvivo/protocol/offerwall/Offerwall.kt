/*
 * Serves as the shared base of the offerwall requests. A subclass fills jsonBody, sets its URL and
 * then calls this toCoreRequest. That method adds the common fields through putCI and encodes the
 * JSON as UTF-8 bytes for the body. OfferwallResponse reads the error code and message from the
 * reply's JSON.
 */
package com.galvivo.protocol.offerwall

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

import kotlin.text.Charsets

open class Offerwall : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Does nothing, and subclasses build their own typed response after calling it.
     */
    override fun toResponse(coreResponse: Response) {
    }

    open class OfferwallResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays at -1 when the transport failed or parsing threw, so isSuccess is true only when
         * the server sent error 0.
         */
        var error = -1
        var errormsg: String? = null

        override val isSuccess: Boolean
            get() = this.error == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    this.error = this.contentJSONObject.getInt("error")
                    this.errormsg = this.contentJSONObject.optString("errormsg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.error = -1
                this.errormsg = "[Exception] ${e.message}"
            }
        }
    }
}
