/*
 * Passed to Protocol<Connect> in connectAuthV4 as its request source; each invocation resolves
 * Connect through ServiceLocator and casts it.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Connect

import unnamed.ServiceLocator

internal object ConnectRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(Connect::class.java, null, null) as ProtocolRequest
    }

}
