/*
 * Builds a new Review request on each call, by reflection through its no-argument constructor,
 * unshared.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Review

object ReviewRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Review::class.java.newInstance()
    }
}
