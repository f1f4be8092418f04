/*
 * Function object producing the provision AgreementDetermineBasePlayer request from ServiceLocator
 * on each call; the cast throws if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AgreementDetermineBasePlayer

import unnamed.ServiceLocator

internal object ProvisionAgreementDetermineBasePlayerRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(AgreementDetermineBasePlayer::class.java, null, null) as ProtocolRequest
    }

}
