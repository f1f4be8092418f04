package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserMeEx

/**
 * Builds a fresh UserMeEx request each time it is called.
 */
object UserMeExRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserMeEx::class.java.newInstance()
    }
}
