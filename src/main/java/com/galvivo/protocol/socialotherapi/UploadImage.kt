/*
 * Uploads an image through SocialOtherApi. The URL is set before the base class encodes jsonBody
 * according to requestType, and the reply is read through UploadImagedResponse, which carries only
 * errorCode and errorMsg.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UploadImage : SocialOtherApi(){

    lateinit var response : UploadImagedResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.uploadImage
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UploadImagedResponse(
            coreResponse
        )
    }

    class UploadImagedResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse)
}
