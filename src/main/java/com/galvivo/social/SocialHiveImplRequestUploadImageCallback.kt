/*
 * Forwards the image-upload reply to the listener with the response's content JSON. Success keeps
 * the original result. Failure is replaced by an upload-image network-error code with an empty
 * message, while the content JSON is still passed.
 */
package com.galvivo.social

import com.galvivo.protocol.socialotherapi.UploadImage
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialHiveImplRequestUploadImageCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, UploadImage) -> Unit {
    override fun invoke(result: ResultAPI, response: UploadImage) {
        if (result.isSuccess) {
            listener.onComplete(result, response.response.contentJSONObject)
        } else {
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUploadImage, ""),
                response.response.contentJSONObject
            )
        }
    }
}
