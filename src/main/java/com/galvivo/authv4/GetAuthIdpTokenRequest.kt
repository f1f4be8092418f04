/*
 * Supplies a new provider-token protocol request, made through its no-argument constructor, on
 * each call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.AuthIdpToken

object GetAuthIdpTokenRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = AuthIdpToken::class.java.newInstance()
}
