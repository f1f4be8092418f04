/*
 * Handles a player-delete response: a failed delete is reported as the sign-out result, and a
 * successful one goes on to a full sign-out with the same listener.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.PlayerDelete
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class AuthV4PlayerDeleteCallback (private val fApiName : String, private val listener : AuthV4.AuthV4SignOutListener?) : (ResultAPI, PlayerDelete) -> Unit {
    override fun invoke(respAPI: ResultAPI, response: PlayerDelete) {
        LoggerImpl.d(AuthV4.TAG, "[delete] Result: $respAPI")

        // Cleared before either branch, so the follow-up sign-out or the failure report runs with
        // the flag off.
        AuthV4Impl.isInProgressSign = false

        if(respAPI.isFailure)
            AuthV4Impl.onSignOutFinish(respAPI, fApiName, listener)
        else {
            AuthV4Impl.signOut(listener)
        }
    }
}
