package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.SocialConnect

/**
 * Each call reflectively builds a fresh SocialConnect through its no-argument constructor.
 */
object SocialConnectFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        SocialConnect::class.java.newInstance()
}
