/*
 * Forwards the user-notification reply to the listener with the response's content JSON. Success
 * keeps the original result. Failure swaps in a user-notification network-error code with an empty
 * message and still passes the content JSON.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserMeNotification
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestUserMeNotificationCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, UserMeNotification) -> Unit {
    override fun invoke(result: ResultAPI, response: UserMeNotification) {
        if (result.isSuccess) {
            listener.onComplete(result, response.response.contentJSONObject)
        } else {
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUserMeNotification, ""),
                response.response.contentJSONObject
            )
        }
    }
}
