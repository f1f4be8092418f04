/*
 * Creates a fresh VideoEnd request through its no-argument constructor on every invocation.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.VideoEnd

internal object VideoEndFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return VideoEnd::class.java.newInstance()
    }
}
