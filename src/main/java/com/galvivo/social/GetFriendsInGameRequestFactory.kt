/*
 * Builds a new FriendsInGame instance on each invocation, returned as ProtocolRequest, through
 * reflective no-argument construction.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsInGame

internal object GetFriendsInGameRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsInGame::class.java.newInstance()
}
