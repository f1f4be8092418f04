package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Review

/**
 * Each call returns a new Review request made through its no-argument constructor.
 */
object ReviewRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Review::class.java.newInstance()
    }
}
