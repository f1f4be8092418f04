/*
 * Sends HiveKeys.KEY_comment in jsonBody to UrlManager.SocialApi.userModify and wraps the reply in
 * DeviceUsePgsResponse, which adds nothing to the base SocialApiResponse.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UserModify : SocialApi() {

    init {
        jsonBody.put(HiveKeys.KEY_comment)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userModify
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceUsePgsResponse(
            coreResponse
        )
    }


    /**
     * Set by toResponse after the base has processed the raw Response, and unset until then.
     */
    lateinit var response: DeviceUsePgsResponse
        private set

    class DeviceUsePgsResponse(coreResponse: Response) : SocialApi.SocialApiResponse(coreResponse)
}
