/*
 * Supplies a newly constructed WallWrite request on each call, made through reflection.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.WallWrite

object WallWriteRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return WallWrite::class.java.newInstance()
    }
}
