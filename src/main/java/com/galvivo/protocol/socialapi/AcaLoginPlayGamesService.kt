/*
 * Sets the Play Games Services login endpoint on the request before the base class builds it, and
 * wraps the reply in a SocialApiResponse subclass that adds no parsing of its own; response can be
 * read only after toResponse has run.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class AcaLoginPlayGamesService : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginPlayGamesService
        return super.toCoreRequest()
    }

    lateinit var response: AcaLoginPlayGamesServiceResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaLoginPlayGamesServiceResponse(coreResponse)
    }

    internal class AcaLoginPlayGamesServiceResponse(coreResponse: Response) :
        SocialApiResponse(coreResponse)
}
