/*
 * Supplies a new AcaUserQuitRequest on each call, made by reflection from its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.AcaUserQuitRequest

object UserDeleteRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return AcaUserQuitRequest::class.java.newInstance()
    }
}
