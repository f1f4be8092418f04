package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest

/**
 * Each call returns a fresh instance, which requires a public no-argument constructor.
 */
internal object FriendsFacebookRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsFacebookRequest::class.java.newInstance()
}
