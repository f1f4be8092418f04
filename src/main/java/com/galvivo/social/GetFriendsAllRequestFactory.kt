package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsAll

/**
 * Reflection requires a public no-argument constructor; each call returns a new request.
 */
internal object GetFriendsAllRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsAll::class.java.newInstance()
}
