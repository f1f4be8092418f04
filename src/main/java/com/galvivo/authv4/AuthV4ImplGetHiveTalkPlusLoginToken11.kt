/*
 * Adapts a two-argument function callback to the login-token listener interface, forwarding the
 * result and token unchanged.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class AuthV4ImplGetHiveTalkPlusLoginToken11(private val listener: AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener) : (ResultAPI, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, loginToken: String) {
        listener.onAuthV4GetHiveTalkPlusLoginToken(resultApi, loginToken)
    }
}
