/*
 * Creates a new UserMe request per invocation through reflective no-argument construction.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserMe

object UserMeRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserMe::class.java.newInstance()
    }
}
