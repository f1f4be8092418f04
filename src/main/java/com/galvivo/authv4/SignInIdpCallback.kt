package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInIdp
import kotlin.coroutines.resume
import unnamed.ResumableContinuation

/**
 * Callback for idp sign in completion. Sets the player id on the sign-in request
 * when one is given and resumes [cont] with true while it is still active.
 */
internal class SignInIdpCallback(
    private val signInIdp: Protocol<SignInIdp>,
    private val cont: ResumableContinuation<Boolean>
) : (ResultAPI, String?, String?) -> Unit {
    override fun invoke(api: ResultAPI, playerId: String?, accessToken: String?) {
        if (!playerId.isNullOrBlank()) {
            signInIdp.setParam(HiveKeys.KEY_pgs_player_id, playerId)
        }

        // Resumes with true whatever api reports; the isActive check stops a cancelled or already
        // resumed continuation from being resumed again.
        if (cont.isActive) {
            cont.resume(true)
        }
    }
}
