/*
 * Base for the adult-confirmation requests: subclasses set the URL and keys, then this class adds
 * the putCI fields and encodes the body as UTF-8.
 */
package com.galvivo.protocol.adultconfirm

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import kotlin.text.Charsets

open class AdultConfirm : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Intentionally empty; subclasses call it before building their own response.
     */
    override fun toResponse(coreResponse: Response) {}


    open class AdultConfirmResponse(coreResponse: Response) : ProtocolResponse(coreResponse)
}
