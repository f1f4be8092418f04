/*
 * Reports a failed guest token exchange as a GUEST login ending with code -8. The message combines
 * the server's error text with its errno in parentheses, for example "invalid_grant(401)". No
 * accounts are passed.
 */
package com.galvivo.auth

import com.galvivo.ResultAPI
import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.LoginType
import com.galvivo.protocol.logincenter.OauthToken

internal suspend fun reportGuestExchangeError(exchangeResponse: OauthToken.OauthTokenResponse, fApiName: String, listener: AuthLoginListener) {
    AuthImpl.onLoginFinish(
        ResultAPI(
            -8,
            ResultAPI.Code.AuthServerResponseNotSuccessful,
            "${exchangeResponse.error}(${exchangeResponse.errno})"
        ),
        LoginType.GUEST,
        null,
        null,
        fApiName,
        listener
    )
}
