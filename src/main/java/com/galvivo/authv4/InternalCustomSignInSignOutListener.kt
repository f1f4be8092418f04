/*
 * When the sign-out triggered by an invalid session ends, reports the original sign-in result with
 * no player; the sign-out result is ignored, and nothing happens when listener is null.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.ResultAPI

class InternalCustomSignInSignOutListener(
    private val listener: AuthV4SignInListener?,
    private val resultApi: ResultAPI
): AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        listener?.onAuthV4SignIn(resultApi, null)
    }
}
