/*
 * Function object producing the provision MetadataInitInteraction request from ServiceLocator on
 * each call; the cast throws if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.MetadataInitInteraction

import unnamed.ServiceLocator

internal object ProvisionGetMetadataInitInteractionRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(MetadataInitInteraction::class.java, null, null) as ProtocolRequest
    }

}
