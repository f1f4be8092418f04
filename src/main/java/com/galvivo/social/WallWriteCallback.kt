/*
 * Reports a wall-write outcome to AsyncRequestListener, passing the response content JSON in both
 * branches.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.WallWrite
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class WallWriteCallback(
    private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, WallWrite) -> Unit {
    override fun invoke(result: ResultAPI, wallWrite: WallWrite) {
        if (result.isSuccess) {
            listener.onComplete(result, wallWrite.response.contentJSONObject)
        } else {
            // Failure keeps the JSON but swaps the code for the wall-write network error and
            // empties the message.
            val resultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorWallWrite, "")
            listener.onComplete(resultApi, wallWrite.response.contentJSONObject)
        }

    }
}
