/*
 * Builds a new MoreGames request on each call, by reflection through its no-argument constructor,
 * so no request is reused.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.MoreGames

object MoreGamesRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return MoreGames::class.java.newInstance()
    }
}
