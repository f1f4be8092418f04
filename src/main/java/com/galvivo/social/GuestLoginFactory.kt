/*
 * Hands out a new GuestLogin as a ProtocolRequest on each call, built through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.GuestLogin

object GuestLoginFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        GuestLogin::class.java.newInstance()
}
