package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite

/**
 * Each call reflectively builds a fresh MessageWrite through its no-argument constructor.
 */
object MessageWriteFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        MessageWrite::class.java.newInstance()
}
