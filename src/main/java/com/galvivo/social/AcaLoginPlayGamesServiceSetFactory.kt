package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesServiceSet

/**
 * Each call reflectively builds a fresh AcaLoginPlayGamesServiceSet through its no-argument
 * constructor.
 */
object AcaLoginPlayGamesServiceSetFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        AcaLoginPlayGamesServiceSet::class.java.newInstance()
}
