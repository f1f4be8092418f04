/*
 * Hands out a new SocialConnect as a ProtocolRequest on each call, built through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.SocialConnect

object SocialConnectFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        SocialConnect::class.java.newInstance()
}
