package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignInIdp
import unnamed.InstanceFactory

/**
 * Creates the [SignInIdp] request instance for a [com.galvivo.protocol.Protocol].
 */
object SignInIdpRequestFactory : () -> ProtocolRequest {
    /**
     * Protocol calls this to obtain its request; this object keeps no instance between calls.
     */
    override fun invoke(): ProtocolRequest {
        return InstanceFactory.create(SignInIdp::class.java, null, null)
    }
}
