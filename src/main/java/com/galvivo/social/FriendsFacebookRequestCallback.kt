/*
 * Forwards a finished FriendsFacebookRequest to the wrapped callback, along with a ResultAPI
 * converted from its response inside HiveGraph's scope.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.FriendsFacebookRequest
import com.galvivo.ResultAPI

internal class FriendsFacebookRequestCallback(
  private val callback: (ResultAPI, FriendsFacebookRequest) -> Unit
) : (FriendsFacebookRequest) -> Unit {
  override operator fun invoke(request: FriendsFacebookRequest) {
    callback(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
