/*
 * Creates a new Integration request by reflection on its no-argument constructor, typed as
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.Integration

object ProvisionIntegrationRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest {
        return Integration::class.java.newInstance() as ProtocolRequest
    }
}
