/*
 * Handles an implicit sign-in result. Failures go to the blacklist check, and a success is
 * recorded persistently before the result is passed on.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Property

class ImplicitLoginListener : AuthV4.AuthV4SignInListener {

    override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        if (result.isFailure) {
            AuthV4HelperLegacy.checkBlackListResult(result, false)
        } else {
            // The flag is set and written out before signInResult runs.
            Property.INSTANCE.setValue(AuthV4Keys.IMPLICIT_SIGNED_IN_EVER, "true")
            Property.INSTANCE.writeProperties()
            AuthV4HelperLegacy.signInResult(result, playerInfo)
        }
    }
}
