/*
 * Creates a new Blacklist request by reflection on its no-argument constructor, typed as
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Blacklist

object BlacklistRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest {
        return Blacklist::class.java.newInstance() as ProtocolRequest
    }
}
