package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetBlockedCountry

// Object instantiation by using reflection
object GetBlockedCountryFactory: () -> ProtocolRequest {
    /**
     * Each call builds a new request, which needs an accessible no-argument constructor or this
     * throws.
     */
    override fun invoke(): ProtocolRequest {
        return  GetBlockedCountry::class.java.newInstance()
    }
}
