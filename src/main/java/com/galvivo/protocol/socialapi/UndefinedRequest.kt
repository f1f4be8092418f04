/*
 * Sends the shared social request body to a URL chosen from subPath and keeps the reply's
 * error_code and error_msg in response.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UndefinedRequest: SocialApi() {

    class UndefinedRequestResponse(coreResponse: Response): SocialApiResponse(coreResponse){}

    lateinit var response: UndefinedRequestResponse
        private set

    override fun toCoreRequest(): Request {
        // A blank subPath such as "" or "  " falls back to deviceRegistered. Otherwise subPath is
        // appended with no separator.
        coreRequest.url = if(subPath.isBlank()) UrlManager.SocialApi.deviceRegistered
        else UrlManager.SocialApi.undefinedRequest + subPath
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = UndefinedRequestResponse(coreResponse)
    }
}
