package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsInGameEx

/**
 * Each call returns a separate instance, which requires an accessible no-argument constructor.
 */
internal object GetFriendsInGameExRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsInGameEx::class.java.newInstance()
}
