/*
 * Creates a new FriendsRequest on each call, returned as ProtocolRequest, through reflective
 * no-argument construction.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsRequest

internal object FriendsRequestRequestFactory : () -> ProtocolRequest {
  override operator fun invoke(): ProtocolRequest = FriendsRequest::class.java.newInstance()
}
