/*
 * Creates a new Connect request by reflection on its no-argument constructor, typed as
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Connect

object ConnectRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest {
        return Connect::class.java.newInstance() as ProtocolRequest
    }
}
