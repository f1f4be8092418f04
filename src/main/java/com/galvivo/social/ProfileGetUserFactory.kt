package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser

/**
 * Each call reflectively builds a fresh ProfileGetUser through its no-argument constructor.
 */
object ProfileGetUserFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        ProfileGetUser::class.java.newInstance()
}
