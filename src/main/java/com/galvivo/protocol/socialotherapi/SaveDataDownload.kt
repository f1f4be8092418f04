/*
 * Requests a save-data download. toCoreRequest sets the URL and leaves the body to SocialOtherApi,
 * while the response class reads only errorCode and errorMsg from the reply.
 */
package com.galvivo.protocol.socialotherapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class SaveDataDownload : SocialOtherApi() {

    lateinit var response : SaveDataDownloadResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDownload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataDownloadResponse(
            coreResponse
        )
    }

    class SaveDataDownloadResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse)
}
