/*
 * Forwards a finished UploadImage to the caller's callback, preceded by its response converted to
 * a ResultAPI.
 */
package com.galvivo.social

import com.galvivo.protocol.socialotherapi.UploadImage
import com.galvivo.ResultAPI

internal class UploadImageCallback(private val callback: (ResultAPI, UploadImage) -> Unit) :
    (UploadImage) -> Unit {
    override fun invoke(it: UploadImage) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
