/*
 * Creates a new FriendsReceiveList instance on each call and returns it typed as ProtocolRequest,
 * built via reflection.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsReceiveList

internal object FriendsReceiveListRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsReceiveList::class.java.newInstance()
}
