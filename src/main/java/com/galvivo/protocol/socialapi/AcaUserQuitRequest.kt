/*
 * Sends the user quit request to its endpoint and wraps the reply in a SocialApiResponse whose
 * parsed content is tagged with type user/delete.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class AcaUserQuitRequest : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaUserQuitRequest
        return super.toCoreRequest()
    }

    lateinit var response: AcaUserQuitRequestResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaUserQuitRequestResponse(coreResponse)
    }

    internal class AcaUserQuitRequestResponse(coreResponse: Response) :
        SocialApiResponse(coreResponse) {
        init {
            try {
                contentJSONObject.run {
                    // put replaces any type key the server sent, and a JSON error here is only
                    // logged, leaving the rest of the response as it was parsed.
                    put("type", "user/delete")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }
        }
    }
}
