/*
 * Forwards a sign-out result to the wrapped helper listener, passing null because there is no
 * player.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class SignOutListener(
    private val listener: AuthV4.Helper.AuthV4HelperListener
) : AuthV4.AuthV4SignOutListener {

    override fun onAuthV4SignOut(result: ResultAPI) {
        listener.onAuthV4Helper(result, null)
    }
}
