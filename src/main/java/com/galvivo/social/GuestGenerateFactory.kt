package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestGenerate

/**
 * Each call reflectively builds a fresh GuestGenerate through its no-argument constructor.
 */
object GuestGenerateFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        GuestGenerate::class.java.newInstance()
}
