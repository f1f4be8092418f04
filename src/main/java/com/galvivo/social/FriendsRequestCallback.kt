/*
 * Hands a finished FriendsRequest to the wrapped callback together with the ResultAPI that
 * HiveGraph derives from its response.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.FriendsRequest
import com.galvivo.ResultAPI

internal class FriendsRequestCallback(private val callback: (ResultAPI, FriendsRequest) -> Unit) :
  (FriendsRequest) -> Unit {
  override operator fun invoke(request: FriendsRequest) {
    callback(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
