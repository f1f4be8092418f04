/*
 * Targets the Play Games Services setting endpoint: toCoreRequest assigns the URL before
 * delegating to the base class, and toResponse wraps the reply in a plain SocialApiResponse
 * subclass that the response property holds once it is set.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class AcaLoginPlayGamesServiceSet : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginPlayGamesServiceSet
        return super.toCoreRequest()
    }

    lateinit var response: AcaLoginPlayGamesServiceSetResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaLoginPlayGamesServiceSetResponse(coreResponse)
    }

    internal class AcaLoginPlayGamesServiceSetResponse(coreResponse: Response) :
        SocialApiResponse(coreResponse)
}
