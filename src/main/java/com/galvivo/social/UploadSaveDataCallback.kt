/*
 * Passes a completed SaveDataUpload to the wrapped callback together with a ResultAPI derived from
 * its response object.
 */
package com.galvivo.social

import com.galvivo.protocol.socialotherapi.SaveDataUpload
import com.galvivo.ResultAPI

internal class UploadSaveDataCallback(private val callback: (ResultAPI, SaveDataUpload) -> Unit) :
    (SaveDataUpload) -> Unit {
    override fun invoke(it: SaveDataUpload) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
