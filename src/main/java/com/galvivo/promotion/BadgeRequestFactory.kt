/*
 * Builds a new Badge request on every call, by reflection through its no-argument constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Badge

object BadgeRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Badge::class.java.newInstance()
    }
}
