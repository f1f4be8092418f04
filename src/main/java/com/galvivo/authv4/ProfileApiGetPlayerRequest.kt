/*
 * Function object producing the profile GetPlayer request from ServiceLocator; the cast throws if
 * the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.GetPlayer

import unnamed.ServiceLocator

internal object ProfileApiGetPlayerRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(GetPlayer::class.java, null, null) as ProtocolRequest
    }

}
