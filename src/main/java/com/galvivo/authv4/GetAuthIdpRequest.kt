/*
 * Supplies a new auth-provider lookup request, made through its no-argument constructor, on each
 * call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.AuthIdp

object GetAuthIdpRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = AuthIdp::class.java.newInstance()
}
