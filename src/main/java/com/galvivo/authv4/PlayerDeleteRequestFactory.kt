/*
 * Returns a newly reflected PlayerDelete request on every call, so callers never share one request
 * object.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.PlayerDelete

internal object PlayerDeleteRequestFactory : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest = PlayerDelete::class.java.newInstance()
}
