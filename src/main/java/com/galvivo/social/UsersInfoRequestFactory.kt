package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UsersInfo

/**
 * Creates a fresh UsersInfo request each time through its no-argument constructor.
 */
object UsersInfoRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UsersInfo::class.java.newInstance()
    }
}
