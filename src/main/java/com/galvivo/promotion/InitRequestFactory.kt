/*
 * Builds a new Init request on every call, by reflection through its no-argument constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Init

object InitRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Init::class.java.newInstance()
    }
}
