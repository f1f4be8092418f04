/*
 * Builds a new Cpi request on every call, by reflection through its no-argument constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Cpi

object CpiRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Cpi::class.java.newInstance()
    }
}
