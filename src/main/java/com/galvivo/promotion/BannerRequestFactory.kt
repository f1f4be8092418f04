/*
 * Builds a new Banner request on each call, by reflection through its no-argument constructor, so
 * no request is shared.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Banner

object BannerRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Banner::class.java.newInstance()
    }
}
