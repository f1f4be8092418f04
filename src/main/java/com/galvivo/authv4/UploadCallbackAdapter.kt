/*
 * Adapts a finished Upload request for its callback, passing the request together with its
 * response converted into a ResultAPI.
 */
package com.galvivo.authv4

import com.galvivo.protocol.profileapi.Upload
import com.galvivo.ResultAPI

internal class UploadCallbackAdapter(private val callback: (ResultAPI, Upload) -> Unit) : (Upload) -> Unit {
    override operator fun invoke(request: Upload) {
        callback.invoke(AuthV4Network.toResultAPI(request.response), request)
    }
}
