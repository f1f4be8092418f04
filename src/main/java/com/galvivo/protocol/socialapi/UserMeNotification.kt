/*
 * Sends a request to UrlManager.SocialApi.userMeNotifications with HiveKeys.KEY_uid_list in
 * jsonBody, and keeps the reply as a UserMeNotificationResponse that adds nothing to the base
 * SocialApiResponse.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UserMeNotification : SocialApi() {

    init {
        // This runs in the constructor, so the key reaches jsonBody before toCoreRequest is
        // called.
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMeNotifications
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeNotificationResponse(
            coreResponse
        )
    }


    lateinit var response: UserMeNotificationResponse
        private set

    class UserMeNotificationResponse(coreResponse: Response) : SocialApi.SocialApiResponse(coreResponse)
}
