/*
 * After an invalid-session sign-out, reports the original provider sign-in failure to the listener
 * with a null player, ignoring the sign-out result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class InternalSignInProviderSignOutListener(
    private val listener: AuthV4.AuthV4SignInListener?,
    private val resultApi: ResultAPI
) : AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        listener?.onAuthV4SignIn(this.resultApi, null)
    }
}
