package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.WallWrite

/**
 * Each call builds a new WallWrite request through its no-argument constructor.
 */
object WallWriteRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return WallWrite::class.java.newInstance()
    }
}
