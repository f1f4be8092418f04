package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.MoreGames

/**
 * Each call returns a new MoreGames request made through its no-argument constructor.
 */
object MoreGamesRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return MoreGames::class.java.newInstance()
    }
}
