package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Init

/**
 * Each call returns a new Init request made through its no-argument constructor.
 */
object InitRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Init::class.java.newInstance()
    }
}
