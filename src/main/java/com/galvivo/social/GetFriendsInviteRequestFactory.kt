package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInvite

/**
 * The same FriendsInvite type is also built by GetInvitationsRequestFactory.
 */
internal object GetFriendsInviteRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsInvite::class.java.newInstance()
}
