package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesService

/**
 * Each call reflectively builds a fresh AcaLoginPlayGamesService through its no-argument
 * constructor.
 */
object AcaLoginPlayGamesServiceFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        AcaLoginPlayGamesService::class.java.newInstance()
}
