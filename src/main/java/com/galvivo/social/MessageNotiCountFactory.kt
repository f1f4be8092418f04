/*
 * Hands out a new MessageNotiCount as a ProtocolRequest on each call, built through its
 * no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.MessageNotiCount

object MessageNotiCountFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        MessageNotiCount::class.java.newInstance()
}
