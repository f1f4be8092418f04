/*
 * Forwards a finished GuestStatusSaveData request to the wrapped callback, along with a ResultAPI
 * converted from its response inside HiveGraph's scope.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.GuestStatusSaveData
import com.galvivo.ResultAPI

internal class GuestStatusSaveDataCallback(
  private val callback: (ResultAPI, GuestStatusSaveData) -> Unit
) : (GuestStatusSaveData) -> Unit {
  override operator fun invoke(request: GuestStatusSaveData) {
    callback(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
