/*
 * Builds a new NewsLogClickBanner request on each call, by reflection through its no-argument
 * constructor, so none is reused.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.NewsLogClickBanner

object NewsLogClickRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return NewsLogClickBanner::class.java.newInstance()
    }
}
