/*
 * A singleton no-argument function that returns a new GetPlayer request as a ProtocolRequest on
 * every call.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.GetPlayer

// Object instantiation by using reflection
object GetPlayerFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return  GetPlayer::class.java.newInstance()
    }
}
