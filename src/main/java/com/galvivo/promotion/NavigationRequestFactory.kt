/*
 * Builds a new Navigation request on each call, by reflection through its no-argument constructor,
 * so no request is reused.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.newsv2.Navigation

object NavigationRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Navigation::class.java.newInstance()
    }

}
