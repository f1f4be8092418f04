/*
 * Uploads save data. The caller fills jsonBody and, if the body must be encrypted, sets
 * requestType and publicKey; the base class then builds the body, and the response exposes only
 * errorCode and errorMsg.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class SaveDataUpload : SocialOtherApi() {

    lateinit var response : SaveDataUploadResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataUpload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataUploadResponse(
            coreResponse
        )
    }

    class SaveDataUploadResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse)

}
