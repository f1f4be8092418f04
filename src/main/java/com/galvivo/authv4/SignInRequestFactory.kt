package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SignIn

/**
 * Each call returns a fresh SignIn built by its no-argument constructor.
 */
internal object SignInRequestFactory : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest = SignIn::class.java.newInstance()
}
