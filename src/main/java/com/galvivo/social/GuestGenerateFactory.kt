/*
 * Hands out a new GuestGenerate as a ProtocolRequest on each call, built through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.GuestGenerate

object GuestGenerateFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        GuestGenerate::class.java.newInstance()
}
