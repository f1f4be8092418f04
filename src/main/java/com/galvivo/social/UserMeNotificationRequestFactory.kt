/*
 * Returns a freshly constructed UserMeNotification request on every call, using its accessible
 * no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserMeNotification

object UserMeNotificationRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserMeNotification::class.java.newInstance()
    }
}
