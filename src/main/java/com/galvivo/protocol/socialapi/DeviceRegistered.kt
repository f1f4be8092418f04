/*
 * Queries the device registration endpoint: toCoreRequest fills in the URL and defers to the base
 * class, and toResponse stores the reply as a SocialApiResponse subclass with no extra fields,
 * which can then be read through response.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

internal class DeviceRegistered : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceRegistered
        return super.toCoreRequest()
    }

    lateinit var response: DeviceRegisteredResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceRegisteredResponse(coreResponse)
    }

    internal class DeviceRegisteredResponse(coreResponse: Response) :
        SocialApiResponse(coreResponse)
}
