/*
 * Sends the shared social request body to the social-connect URL and wraps the reply in a response
 * that holds only the base error_code and error_msg. Read response only after toResponse has run.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class SocialConnect(): SocialApi(){

    class SocialConnectResponse(coreResponse: Response): SocialApiResponse(coreResponse)

    lateinit var response: SocialConnectResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.socialConnect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = SocialConnectResponse(coreResponse)
    }

}
