/*
 * Hands out a new AcaLoginPlayGamesServiceSet as a ProtocolRequest on each call, built through its
 * no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesServiceSet

object AcaLoginPlayGamesServiceSetFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        AcaLoginPlayGamesServiceSet::class.java.newInstance()
}
