/*
 * Function object producing the provision GetAgreement request from ServiceLocator; the cast
 * throws if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetAgreement

import unnamed.ServiceLocator

internal object ProvisionGetAgreementRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(GetAgreement::class.java, null, null) as ProtocolRequest
    }

}
