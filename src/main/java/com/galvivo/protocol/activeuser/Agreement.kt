/*
 * Sends the agreement log to the active-user agreement URL and keeps its parsed answer in
 * response, which is set only once toResponse has run, so reading it earlier throws.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Logs the terms the user agreed to. */
class Agreement : ActiveUser() {
    class AgreementResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)

    lateinit var response: AgreementResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.agreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementResponse(coreResponse)
    }
}
