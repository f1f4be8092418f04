/*
 * Requests deletion of save data. The base class shapes the body according to requestType, and the
 * response adds nothing beyond errorCode and errorMsg, so callers check isSuccess.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class SaveDataDelete : SocialOtherApi() {

    lateinit var response : SaveDataDeleteResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDelete
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataDeleteResponse(
            coreResponse
        )
    }

    class SaveDataDeleteResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse)
}
