/*
 * Creates a fresh UaUser request through its no-argument constructor on every invocation.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.UaUser

internal object UaUserFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UaUser::class.java.newInstance()
    }
}
