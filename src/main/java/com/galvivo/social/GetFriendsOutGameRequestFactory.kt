/*
 * Creates a new FriendsOutGame instance on each call and returns it typed as ProtocolRequest,
 * constructed via reflection.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsOutGame

internal object GetFriendsOutGameRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsOutGame::class.java.newInstance()
}
