/*
 * Returns a new UsersInfo request on every call, constructed reflectively without arguments.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UsersInfo

object UsersInfoRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UsersInfo::class.java.newInstance()
    }
}
