/*
 * Reports a successful guest login for AuthImpl.currentAccount, so the caller must set that
 * account first. A RefundUser code is used instead of Success when errno is 2300.
 */
package com.galvivo.auth

import com.galvivo.ResultAPI
import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.LoginType
import com.galvivo.protocol.logincenter.GuestLogin

internal suspend fun reportGuestLoginResult(login: GuestLogin, logMsg: String, fApiName: String, listener: AuthLoginListener) {
    // Both outcomes use 0 as the first value and keep the caller's log message; only the result
    // code differs.
    val ret = if (login.response.errno == 2300) {
        ResultAPI(0, ResultAPI.Code.RefundUser, logMsg)
    } else {
        ResultAPI(0, ResultAPI.Code.Success, logMsg)
    }

    AuthImpl.onLoginFinish(
        ret,
        LoginType.GUEST,
        AuthImpl.currentAccount,
        null,
        fApiName,
        listener
    )
}
