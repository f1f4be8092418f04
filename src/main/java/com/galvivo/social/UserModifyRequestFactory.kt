package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserModify

/**
 * Each call creates an independent UserModify request.
 */
object UserModifyRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserModify::class.java.newInstance()
    }
}
