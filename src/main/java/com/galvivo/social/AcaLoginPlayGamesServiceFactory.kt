/*
 * Hands out a new AcaLoginPlayGamesService as a ProtocolRequest on each call, built through its
 * no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesService

object AcaLoginPlayGamesServiceFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        AcaLoginPlayGamesService::class.java.newInstance()
}
