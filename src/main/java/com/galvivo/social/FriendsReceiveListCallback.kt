/*
 * Forwards a finished FriendsReceiveList request to the wrapped callback, together with a
 * ResultAPI converted from its response within HiveGraph's scope.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.FriendsReceiveList
import com.galvivo.ResultAPI

internal class FriendsReceiveListCallback(
  private val callback: (ResultAPI, FriendsReceiveList) -> Unit
) : (FriendsReceiveList) -> Unit {
  override operator fun invoke(request: FriendsReceiveList) {
    callback(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
