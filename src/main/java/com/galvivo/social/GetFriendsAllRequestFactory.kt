/*
 * Builds a new FriendsAll instance on each invocation, returned as ProtocolRequest, using
 * reflective no-argument construction.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsAll

internal object GetFriendsAllRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsAll::class.java.newInstance()
}
