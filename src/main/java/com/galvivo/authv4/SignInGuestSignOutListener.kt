/*
 * After the sign-out triggered by an invalid session, reports the original sign-in failure with no
 * player info to the optional listener, ignoring the sign-out result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class SignInGuestSignOutListener(
    private val listener: AuthV4.AuthV4SignInListener?,
    private val resultApi: ResultAPI
) : AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        listener?.onAuthV4SignIn(resultApi, null)
    }
}
