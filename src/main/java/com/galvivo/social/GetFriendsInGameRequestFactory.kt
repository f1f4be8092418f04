package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInGame

/**
 * Reflection creates a new request each time and needs a no-argument constructor.
 */
internal object GetFriendsInGameRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsInGame::class.java.newInstance()
}
