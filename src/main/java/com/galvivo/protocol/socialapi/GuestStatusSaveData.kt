/*
 * Sends the shared social request body to the guest save-data status URL. Its response carries
 * only the error_code and error_msg read by SocialApiResponse, and exists once toResponse has run.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GuestStatusSaveData(): SocialApi() {

    class GuestStatusSaveDataResponse(coreResponse: Response): SocialApiResponse(coreResponse)

    lateinit var response: GuestStatusSaveDataResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestStatusSaveData
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GuestStatusSaveDataResponse(coreResponse)
    }

}
