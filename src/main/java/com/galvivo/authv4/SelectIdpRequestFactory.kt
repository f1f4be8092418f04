/*
 * Each invocation reflects a new SelectIdp request and returns it as a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SelectIdp

internal object SelectIdpRequestFactory : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest = SelectIdp::class.java.newInstance()
}
