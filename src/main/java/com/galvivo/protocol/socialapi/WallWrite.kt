/*
 * Sends a request to UrlManager.SocialApi.wallWrite with no body fields of its own, and wraps the
 * reply in WallWriteResponse, which adds nothing to SocialApiResponse.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class WallWrite : SocialApi() {

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.wallWrite
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = WallWriteResponse(
            coreResponse
        )
    }

    /**
     * Assigned only in toResponse, so read it only after that call.
     */
    lateinit var response: WallWriteResponse
        private set

    class WallWriteResponse(coreResponse: Response) : SocialApi.SocialApiResponse(coreResponse)
}
