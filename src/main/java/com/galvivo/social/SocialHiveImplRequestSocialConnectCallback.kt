/*
 * Forwards the social-connect reply to the listener along with the response's content JSON.
 * Success keeps the original result. Failure substitutes the guest-login network-error code with
 * an empty message and still passes the content JSON.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.SocialConnect
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestSocialConnectCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, SocialConnect) -> Unit {
    override fun invoke(result: ResultAPI, response: SocialConnect) {
        if (result.isSuccess) {
            listener.onComplete(result, response.response.contentJSONObject)
        } else {
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""),
                response.response.contentJSONObject
            )
        }
    }
}
