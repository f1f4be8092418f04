/*
 * Function object producing the CustomAuthSignInIdp request from ServiceLocator; the cast throws
 * if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.CustomAuthSignInIdp

import unnamed.ServiceLocator

internal object CustomAuthSignInIdpRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(CustomAuthSignInIdp::class.java, null, null) as ProtocolRequest
    }

}
