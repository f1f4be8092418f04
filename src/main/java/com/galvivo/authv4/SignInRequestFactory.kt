/*
 * Returns a freshly reflected SignIn request for each invocation.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignIn

internal object SignInRequestFactory : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest = SignIn::class.java.newInstance()
}
