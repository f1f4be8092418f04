/*
 * Turns a finished SaveDataDelete request into a call to the wrapped callback with the request's
 * ResultAPI and the request itself.
 */
package com.galvivo.social

import com.galvivo.protocol.socialotherapi.SaveDataDelete
import com.galvivo.ResultAPI

internal class DeleteSaveDataCallback(private val callback: (ResultAPI, SaveDataDelete) -> Unit) :
  (SaveDataDelete) -> Unit {
  override operator fun invoke(request: SaveDataDelete) {
    // toResultAPI is resolved inside HiveGraph's scope, so the response is converted before the
    // callback runs.
    callback(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
