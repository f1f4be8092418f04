/*
 * Sends the login call with the putCI fields added to jsonBody before the URL is set; once the
 * base has handled the reply, it is wrapped as a LoginResponse with no fields of its own.
 */
package com.galvivo.protocol.promotionv2

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.UrlManager

class Login : PromotionV2() {

    lateinit var response: LoginResponse
        private set

    override fun toCoreRequest(): Request {
        this.jsonBody.putCI()
        coreRequest.url = UrlManager.PromotionV2.login
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LoginResponse(coreResponse)
    }

    class LoginResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}
