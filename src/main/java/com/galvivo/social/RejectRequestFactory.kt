package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest

/**
 * Each call reflectively builds a fresh FriendsRejectRequest through its no-argument constructor.
 */
object RejectRequestFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        FriendsRejectRequest::class.java.newInstance()
}
