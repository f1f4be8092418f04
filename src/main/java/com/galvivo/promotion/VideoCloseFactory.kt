/*
 * Creates a fresh VideoClose request through its no-argument constructor on every invocation.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.VideoClose

internal object VideoCloseFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return VideoClose::class.java.newInstance()
    }
}
