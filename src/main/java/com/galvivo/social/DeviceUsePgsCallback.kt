/*
 * Unpacks a finished DeviceUsePgs request for the wrapped callback: the converted ResultAPI, the
 * request, and the usePgs and maxRetryPgs fields of its response.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.DeviceUsePgs
import com.galvivo.ResultAPI

internal class DeviceUsePgsCallback(
  private val callback: (ResultAPI, DeviceUsePgs, Boolean, Int) -> Unit
) : (DeviceUsePgs) -> Unit {
  override operator fun invoke(request: DeviceUsePgs) {
    // Both extra arguments are read straight from the same response object that was converted to
    // ResultAPI.
    callback(
      with(HiveGraph) { request.response.toResultAPI() },
      request,
      request.response.usePgs,
      request.response.maxRetryPgs
    )
  }
}
