/*
 * Each invocation builds a new IsGamerId request through its no-argument constructor, so no
 * request object is reused.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.IsGamerId

internal object IsGamerIdRequestFactory : () -> ProtocolRequest {
    override operator fun invoke(): ProtocolRequest = IsGamerId::class.java.newInstance()
}
