/*
 * Produces a new UserEx request on every invocation via reflective construction.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserEx

object UserExRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserEx::class.java.newInstance()
    }
}
