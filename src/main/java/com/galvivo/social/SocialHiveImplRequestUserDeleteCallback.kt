/*
 * Completes a user-quit request. On success it calls HiveLifecycle.onSignOut before handing the
 * result and content JSON to the listener, so the listener runs after that step. On failure it
 * reports a generic social response-fail code with an empty message, plus the content JSON.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.AcaUserQuitRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.standalone.HiveLifecycle

internal class SocialHiveImplRequestUserDeleteCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, AcaUserQuitRequest) -> Unit {
    override fun invoke(result: ResultAPI, response: AcaUserQuitRequest) {
        if (result.isSuccess) {
            HiveLifecycle.onSignOut()
            listener.onComplete(result, response.response.contentJSONObject)
        } else {
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVEResponseFail, ""),
                response.response.contentJSONObject
            )
        }
    }
}
