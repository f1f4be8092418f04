/*
 * Serves as a three-argument callback that can add a player id to a pending SignInIdp protocol and
 * then wakes a suspended coroutine with true.
 */
package com.galvivo.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.ResultAPI

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

/**
 * Adds the given player id to the sign-in request, then resumes the waiting coroutine.
 */
internal class SignInIdpResultHandler(private val signInIdp: Protocol<SignInIdp>,
                                      private val cont: CancellableContinuation<Boolean>)
    : (ResultAPI, String?, String?) -> Unit {
    /**
     * The ResultAPI and token are ignored, so the coroutine resumes with true even when no player
     * id arrived.
     */
    override fun invoke(api: ResultAPI, playerId: String?, token: String?) {
        if (playerId != null && !playerId.isNullOrBlank()) {
            signInIdp.setParam(HiveKeys.KEY_pgs_player_id, playerId)
        }
        // Resuming a continuation that is no longer active is skipped; a second resume on one
        // continuation would throw.
        if (cont.isActive) {
            cont.resume(true)
        }
    }
}
