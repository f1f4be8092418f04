/*
 * Function object producing the provision Integration request from ServiceLocator; the cast throws
 * if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.Integration

import unnamed.ServiceLocator

internal object ProvisionIntegrationRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(Integration::class.java, null, null) as ProtocolRequest
    }

}
