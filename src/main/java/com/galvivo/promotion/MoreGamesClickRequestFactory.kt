/*
 * Builds a new MoreGamesClick request on each call, by reflection through its no-argument
 * constructor, so no request is reused.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.MoreGamesClick

object MoreGamesClickRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return MoreGamesClick::class.java.newInstance()
    }

}
