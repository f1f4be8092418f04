/*
 * Deferred action that, when invoked, posts the result log and the listener's sign-in callback
 * through the main looper handler, with the captured result and player info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class OnSignInFinishNotifyAction(
    private val fApiName: String,
    private val signInResult: ResultAPI,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val playerInfo: AuthV4.PlayerInfo?
) : () -> Unit {
    override fun invoke() {
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, signInResult.toString())
            listener?.onAuthV4SignIn(signInResult, playerInfo)
        }
    }
}
