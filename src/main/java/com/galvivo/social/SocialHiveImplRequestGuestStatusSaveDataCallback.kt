/*
 * Forwards the guest-status save-data reply to the listener. Success passes the result and the
 * response's content JSON through unchanged. Failure replaces the result with a save-data
 * network-error code and an empty message, but still passes the content JSON.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.GuestStatusSaveData
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestGuestStatusSaveDataCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, GuestStatusSaveData) -> Unit {
    override fun invoke(result: ResultAPI, response: GuestStatusSaveData) {
        if (result.isSuccess) {
            listener.onComplete(result, response.response.contentJSONObject)
        } else {
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, ""),
                response.response.contentJSONObject
            )
        }
    }
}
