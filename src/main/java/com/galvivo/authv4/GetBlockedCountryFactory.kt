/*
 * A singleton no-argument function that creates a new GetBlockedCountry request, typed as
 * ProtocolRequest, on every call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetBlockedCountry

// Object instantiation by using reflection
object GetBlockedCountryFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return  GetBlockedCountry::class.java.newInstance()
    }
}
