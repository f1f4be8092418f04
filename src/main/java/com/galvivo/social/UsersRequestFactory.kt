/*
 * Builds a fresh Users request each time, via its no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.Users

object UsersRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return Users::class.java.newInstance()
    }
}
