package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsOutGame

/**
 * Each invocation reflectively builds a new request, so no state is shared between calls.
 */
internal object GetFriendsOutGameRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsOutGame::class.java.newInstance()
}
