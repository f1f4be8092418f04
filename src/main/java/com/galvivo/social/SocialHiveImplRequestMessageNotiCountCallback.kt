/*
 * Forwards the message-notification-count reply to the listener as the response's content JSON. A
 * successful result is passed through as is. A failed one is swapped for a message-count
 * network-error code with an empty message, and the content JSON is still delivered.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestMessageNotiCountCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit {
    override fun invoke(
        result: ResultAPI,
        response: MessageNotiCount,
        response2: SocialHive.SocialBadge
    ) {
        if (result.isSuccess) {
            listener.onComplete(result, response.response.contentJSONObject)
        } else {
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorMessageNotiCount, ""),
                response.response.contentJSONObject
            )
        }
    }
}
