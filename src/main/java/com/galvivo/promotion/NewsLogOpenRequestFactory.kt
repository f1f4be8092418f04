package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.NewsLogOpenBanner

/**
 * Each call returns a new NewsLogOpenBanner request made through its no-argument constructor.
 */
object NewsLogOpenRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return NewsLogOpenBanner::class.java.newInstance()
    }
}
