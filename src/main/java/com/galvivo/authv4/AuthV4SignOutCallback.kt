/*
 * Adapts a sign-out outcome to a sign-in listener: it logs the result under fApiName and passes it
 * on with the stored player info, which may be null.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class AuthV4SignOutCallback(private val fApiName:String, private val listener: AuthV4.AuthV4SignInListener?, private val playerInfo: AuthV4.PlayerInfo?) : AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener?.onAuthV4SignIn(result, playerInfo)
    }
}
