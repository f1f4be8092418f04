/*
 * Function object producing the provision GetMaintenance request from ServiceLocator; the cast
 * throws if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetMaintenance

import unnamed.ServiceLocator

internal object ProvisionGetMaintenanceRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(GetMaintenance::class.java, null, null) as ProtocolRequest
    }

}
