/*
 * Hands out a new GuestKey as a ProtocolRequest on each call, built through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.GuestKey

object GuestKeyFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        GuestKey::class.java.newInstance()
}
