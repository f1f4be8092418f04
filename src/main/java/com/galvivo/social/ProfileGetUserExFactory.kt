/*
 * Hands out a new ProfileGetUser on each call, which is the same type that ProfileGetUserFactory
 * builds.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.ProfileGetUser

object ProfileGetUserExFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        ProfileGetUser::class.java.newInstance()
}
