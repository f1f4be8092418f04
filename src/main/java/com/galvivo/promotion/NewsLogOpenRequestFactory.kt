/*
 * Builds a new NewsLogOpenBanner request on each call, by reflection through its no-argument
 * constructor, so none is reused.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.NewsLogOpenBanner

object NewsLogOpenRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return NewsLogOpenBanner::class.java.newInstance()
    }
}
