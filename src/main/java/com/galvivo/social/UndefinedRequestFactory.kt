package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UndefinedRequest

/**
 * Each call reflectively builds a fresh UndefinedRequest through its no-argument constructor.
 */
object UndefinedRequestFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        UndefinedRequest::class.java.newInstance()
}
