/*
 * Function object producing the provision GetBlockedCountry request from ServiceLocator on each
 * call; the cast throws if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetBlockedCountry

import unnamed.ServiceLocator

internal object ProvisionGetBlockedCountryRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(GetBlockedCountry::class.java, null, null) as ProtocolRequest
    }

}
