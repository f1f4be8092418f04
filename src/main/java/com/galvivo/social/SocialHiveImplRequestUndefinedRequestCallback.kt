/*
 * Forwards the reply to an undefined social request to the listener together with its content
 * JSON. A success result goes through untouched. A failure is replaced by the guest-login
 * network-error code with an empty message, with the content JSON kept.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UndefinedRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestUndefinedRequestCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, UndefinedRequest) -> Unit {
    override fun invoke(result: ResultAPI, response: UndefinedRequest) {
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
