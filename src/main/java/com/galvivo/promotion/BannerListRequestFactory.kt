package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList

/**
 * Each call returns a new BannerList request made through its no-argument constructor.
 */
object BannerListRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return BannerList::class.java.newInstance()
    }
}
