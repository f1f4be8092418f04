/*
 * Makes a fresh UserModify protocol request by reflection each time it is invoked.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserModify

object UserModifyRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserModify::class.java.newInstance()
    }
}
