/*
 * Builds a new ReviewClick request on each call, by reflection through its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.ReviewClick

object ReviewClickRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return ReviewClick::class.java.newInstance()
    }
}
