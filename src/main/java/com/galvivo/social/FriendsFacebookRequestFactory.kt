/*
 * Creates a new FriendsFacebookRequest on each invocation, returned as ProtocolRequest, using
 * reflective no-argument construction.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsFacebookRequest

internal object FriendsFacebookRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsFacebookRequest::class.java.newInstance()
}
