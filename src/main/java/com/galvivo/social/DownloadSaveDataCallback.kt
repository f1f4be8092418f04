/*
 * Forwards a finished SaveDataDownload request to the wrapped callback, together with its response
 * converted to ResultAPI within HiveGraph's scope.
 */
package com.galvivo.social

import com.galvivo.protocol.socialotherapi.SaveDataDownload
import com.galvivo.ResultAPI

internal class DownloadSaveDataCallback(private val callback: (ResultAPI, SaveDataDownload) -> Unit) :
  (SaveDataDownload) -> Unit {
  override operator fun invoke(request: SaveDataDownload) {
    callback(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
