/*
 * Posts the push v4 JSON body, with the CI fields added, to the agreementInfo URL. The answer
 * becomes a PushV4Response, whose reason is filled only on an error answer.
 */
package com.galvivo.protocol.pushv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class AgreementInfo : PushV4() {
    lateinit var response: PushV4Response
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.agreementInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PushV4Response(coreResponse)
    }
}
