/*
 * Adapts a finished UploadFile request for its callback, passing the request together with its
 * response converted into a ResultAPI.
 */
package com.galvivo.authv4

import com.galvivo.protocol.profileapi.UploadFile
import com.galvivo.ResultAPI

internal class UploadFileCallbackAdapter(private val callback: (ResultAPI, UploadFile) -> Unit) : (UploadFile) -> Unit {
    override operator fun invoke(request: UploadFile) {
        callback.invoke(AuthV4Network.toResultAPI(request.response), request)
    }
}
