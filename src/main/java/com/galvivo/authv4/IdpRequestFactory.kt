/*
 * Creates a fresh Idp protocol request through reflection each time it is invoked, typed as
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Idp

internal object IdpRequestFactory : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest = Idp::class.java.newInstance()
}
