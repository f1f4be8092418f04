package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserEx

/**
 * Creates a new UserEx request per call; instances are never reused.
 */
object UserExRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserEx::class.java.newInstance()
    }
}
