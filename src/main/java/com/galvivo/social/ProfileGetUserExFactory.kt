package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser

/**
 * Builds the same ProfileGetUser type as ProfileGetUserFactory, a fresh instance per call.
 */
object ProfileGetUserExFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        ProfileGetUser::class.java.newInstance()
}
