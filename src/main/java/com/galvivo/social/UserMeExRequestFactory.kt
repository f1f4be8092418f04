/*
 * Creates a new UserMeEx request by reflection each time the factory is called.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserMeEx

object UserMeExRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserMeEx::class.java.newInstance()
    }
}
