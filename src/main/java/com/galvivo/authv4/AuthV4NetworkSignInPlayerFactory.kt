/*
 * Each invocation returns a new SignInPlayer, created by reflection, typed as a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignInPlayer

object AuthV4NetworkSignInPlayerFactory : (() -> ProtocolRequest) {
    override operator fun invoke() : ProtocolRequest = SignInPlayer::class.java.newInstance()
}
