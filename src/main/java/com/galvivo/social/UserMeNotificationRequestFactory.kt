package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserMeNotification

/**
 * Returns a new UserMeNotification request for every call.
 */
object UserMeNotificationRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserMeNotification::class.java.newInstance()
    }
}
