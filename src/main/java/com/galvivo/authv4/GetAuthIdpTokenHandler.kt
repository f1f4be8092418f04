/*
 * Maps a provider-token response to a result and passes the provider user id and token to the
 * callback. A missing value becomes an empty string. Only the user id is logged, never the token.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.AuthIdpToken
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class GetAuthIdpTokenHandler(
    private val callback: (ResultAPI, String, String) -> Unit
) : (AuthIdpToken) -> Unit {
    override fun invoke(result: AuthIdpToken) {
        val resultAPI = AuthV4Network.toResultAPI(result.response)
        val idpUserId = result.response.idpUserId ?: ""
        val idpToken = result.response.idpToken ?: ""
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Network] getAuthIdpToken : $resultAPI\n    $idpUserId")
        callback.invoke(resultAPI, idpUserId, idpToken)
    }
}
