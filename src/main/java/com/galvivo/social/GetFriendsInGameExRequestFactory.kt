/*
 * Creates a new FriendsInGameEx instance on each call and returns it typed as ProtocolRequest,
 * built via reflection.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsInGameEx

internal object GetFriendsInGameExRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsInGameEx::class.java.newInstance()
}
