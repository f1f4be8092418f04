package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount

/**
 * Each call reflectively builds a fresh MessageNotiCount through its no-argument constructor.
 */
object MessageNotiCountFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        MessageNotiCount::class.java.newInstance()
}
