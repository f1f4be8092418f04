/*
 * Builds a new FriendsAllEx instance on each invocation, returned as ProtocolRequest, through
 * reflective no-argument construction.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsAllEx

internal object GetFriendsAllExRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsAllEx::class.java.newInstance()
}
