/*
 * Finishes a guest login by exchanging the authorization code and code verifier for tokens. On
 * success it stores the tokens and the guest identity, clears the account identity and saves the
 * properties. It then marks the login as finished and reports the result on the main thread. On
 * failure it stores nothing and reports the exchange error instead.
 */
package com.galvivo.auth

import com.galvivo.Auth

import com.galvivo.Auth.Account
import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.LoginType
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.logincenter.GuestLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun completeGuestLogin(login: GuestLogin, verifier: String, did: String, fApiName: String, listener: AuthLoginListener) {
    val code = login.response.authorizationCode
    // The same verifier that produced the challenge for the guest login request must be sent here,
    // or the exchange cannot match the issued code.
    val exchangeResult = AuthNetwork.LoginCenter.exchangeCodeToToken(login.response.guestVid, code, verifier).request()
    val exchangeResponse = exchangeResult.response
    if (exchangeResponse.isSuccess) {
        AuthAccount.apply {
            accessToken = exchangeResponse.accessToken
            refreshToken = exchangeResponse.refreshToken
        }
        // The guest vid, its type and its session key are written together, so the stored guest
        // identity always matches the tokens just saved.
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, login.response.guestVid)
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "v1")
        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, login.response.guestSessionkey)
        // account vid를 사용하지 않는 guest 로그인 상태로 바꿈
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
        // Setting the values alone is not enough to keep them; writeProperties persists all six
        // changes in one step.
        Property.INSTANCE.writeProperties()

        val logMsg = "[Login] [internalGuestLogin] success"
        LoggerImpl.i(Auth.TAG, logMsg)

        AuthImpl.loginType = LoginType.AUTO
        AuthImpl.currentAccount = Account(
            login.response.guestVid,
            null,
            did,
            login.response.guestSessionkey
        )
        // The in-progress flag is cleared before the listener is called, so a login started from
        // the callback is not blocked.
        AuthImpl.isLoginInProgress = false

        // Listener callbacks run on the main thread, while the exchange and the storage above run
        // on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            reportGuestLoginResult(login, logMsg, fApiName, listener)
        }
    } else {
        withContext(Dispatchers.Main) {
            reportGuestExchangeError(exchangeResponse, fApiName, listener)
        }
    }
}
