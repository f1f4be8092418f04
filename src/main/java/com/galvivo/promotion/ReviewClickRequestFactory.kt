package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.ReviewClick

/**
 * Each call returns a new ReviewClick request made through its no-argument constructor.
 */
object ReviewClickRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return ReviewClick::class.java.newInstance()
    }
}
