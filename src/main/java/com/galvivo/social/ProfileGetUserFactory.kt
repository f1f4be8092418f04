/*
 * Hands out a new ProfileGetUser as a ProtocolRequest on each call, built through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.ProfileGetUser

object ProfileGetUserFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        ProfileGetUser::class.java.newInstance()
}
