/*
 * A singleton no-argument function that creates a new GetWhitelistDomain request, typed as
 * ProtocolRequest, each time it is called.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetWhitelistDomain

// Object instantiation by using reflection
object GetWhitelistDomainFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return  GetWhitelistDomain::class.java.newInstance()
    }
}
