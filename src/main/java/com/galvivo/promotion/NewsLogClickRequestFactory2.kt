/*
 * Builds a new NewsLogClickBanner request on each call, by reflection, exactly as
 * NewsLogClickRequestFactory does.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.NewsLogClickBanner

object NewsLogClickRequestFactory2 : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return NewsLogClickBanner::class.java.newInstance()
    }
}
