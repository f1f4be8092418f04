/*
 * Hands out a new MessageWrite as a ProtocolRequest on each call, built through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialfriendapi.MessageWrite

object MessageWriteFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        MessageWrite::class.java.newInstance()
}
