/*
 * Describes the signature call, which adds no body keys of its own. toCoreRequest sets the
 * signature URL on the shared coreRequest before the base class builds it, and toResponse stores
 * the reply, already parsed by the base class, as a SignatureResponse.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class Signature : IapV4() {

    lateinit var response: SignatureResponse
        private set

    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.IapV4.signature

        return super.toCoreRequest()
    }

    class SignatureResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = SignatureResponse(coreResponse)
    }
}
