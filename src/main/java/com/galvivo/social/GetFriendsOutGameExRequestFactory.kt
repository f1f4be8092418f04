/*
 * Creates a new FriendsOutGameEx instance on each call and returns it typed as ProtocolRequest,
 * built via reflection.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsOutGameEx

internal object GetFriendsOutGameExRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsOutGameEx::class.java.newInstance()
}
