/*
 * Forwards the save-data upload reply to the listener with the response's content JSON. A success
 * result is passed unchanged. A failure becomes a save-data-upload network-error code with an
 * empty message, and the content JSON is still delivered.
 */
package com.galvivo.social

import com.galvivo.protocol.socialotherapi.SaveDataUpload
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestUploadSaveDataCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, SaveDataUpload) -> Unit {
    override fun invoke(result: ResultAPI, response: SaveDataUpload) {
        if (result.isSuccess) {
            listener.onComplete(result, response.response.contentJSONObject)
        } else {
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataUpload, ""),
                response.response.contentJSONObject
            )
        }
    }
}
