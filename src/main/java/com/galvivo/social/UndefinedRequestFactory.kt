/*
 * Hands out a new UndefinedRequest as a ProtocolRequest on each call, built through its
 * no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UndefinedRequest

object UndefinedRequestFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        UndefinedRequest::class.java.newInstance()
}
