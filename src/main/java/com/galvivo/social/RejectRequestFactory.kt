/*
 * Hands out a new FriendsRejectRequest as a ProtocolRequest on each call, built through its
 * no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest

object RejectRequestFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        FriendsRejectRequest::class.java.newInstance()
}
