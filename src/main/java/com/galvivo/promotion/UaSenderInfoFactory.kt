/*
 * Creates a fresh UaSenderInfo request through its no-argument constructor on every invocation.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.UaSenderInfo

internal object UaSenderInfoFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UaSenderInfo::class.java.newInstance()
    }
}
