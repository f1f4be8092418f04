/*
 * Supplies a ProtocolRequest for Blacklist by resolving it from ServiceLocator on every invocation
 * and casting the result.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Blacklist

import unnamed.ServiceLocator

internal object BlacklistRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(Blacklist::class.java, null, null) as ProtocolRequest
    }

}
