/*
 * Builds a new BannerList request on each call, by reflection through its no-argument constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.newsv2.BannerList

object BannerListRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return BannerList::class.java.newInstance()
    }
}
