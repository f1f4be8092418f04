package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList

/**
 * Reflection creates a new request each time and needs a no-argument constructor.
 */
internal object FriendsReceiveListRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsReceiveList::class.java.newInstance()
}
