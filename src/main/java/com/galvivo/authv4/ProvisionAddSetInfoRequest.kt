/*
 * Function object producing the provision AddSetInfo request from ServiceLocator; the cast throws
 * if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AddSetInfo

import unnamed.ServiceLocator

internal object ProvisionAddSetInfoRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(AddSetInfo::class.java, null, null) as ProtocolRequest
    }

}
