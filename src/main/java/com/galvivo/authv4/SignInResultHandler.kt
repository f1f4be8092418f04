/*
 * Converts a SignIn response into a ResultAPI and, when it succeeds, an AuthV4.PlayerInfo built
 * from the response data, its headers and a stored property.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.SignIn
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal class SignInResultHandler(private val callback: (ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit)
    : (SignIn) -> Unit {
    override operator fun invoke(it: SignIn) {
        var resultApi = AuthV4Network.toResultAPI(it.response)
        var playerInfo: AuthV4.PlayerInfo? = null

        // Player info is built only for successful responses; a failed response reaches the
        // callback with null player info.
        if (it.response.isSuccess) {
            playerInfo = AuthV4.PlayerInfo()

            try {
                // A missing data object or player_id value throws here, sending control to the
                // catch block.
                playerInfo.playerId = it.response.data?.getLong("player_id") ?: throw Exception("player id is empty")
                // The player token is read from the Authorization header; an absent header also
                // throws.
                playerInfo.playerToken = it.response.header.get("Authorization") as String? ?: throw Exception("player token is empty")
                // An absent DID property becomes an empty string instead of failing the sign-in.
                playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""
            } catch (ex: Exception) {
                val msg = "ResponseAuthSignIn Exception: ${ex}\n${it}"
                LoggerImpl.w(msg)
                resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "invaild player data. $msg")
                // Any extraction failure replaces the result with invalid-data and drops the
                // partly filled player info.
                playerInfo = null
            }
        }
        callback(resultApi, it, playerInfo)
    }
}
