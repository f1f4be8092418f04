/*
 * Produces a new FriendsInvite instance on each call as ProtocolRequest, constructed reflectively
 * with no arguments.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsInvite

internal object GetInvitationsRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsInvite::class.java.newInstance()
}
