package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.AuthIdpToken

/**
 * Builds a new AuthIdpToken request by reflection on each call.
 */
object GetAuthIdpTokenRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = AuthIdpToken::class.java.newInstance()
}
