/*
 * Turns an auth-provider lookup response into a player id, a provider user id, a provider id and a
 * player record for the callback. Parsing runs only when the transport result and the response
 * both succeed and the content has a "data" key. Otherwise the callback gets the mapped result, 0,
 * empty strings and no player record.
 */
package com.galvivo.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.protocol.authv4.AuthIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal class GetAuthIdpHandler(
    private val callback: (ResultAPI, Long, String, String, AuthV4.PlayerInfo?) -> Unit
) : (AuthIdp) -> Unit {
    override fun invoke(result: AuthIdp) {
        var playerId = 0L
        var idpId = ""
        var idpUserId = ""
        var playerInfo: AuthV4.PlayerInfo? = null

        var resultAPI = AuthV4Network.toResultAPI(result.response)
        // All three checks must pass, so a success without a "data" key still yields defaults and
        // a null record.
        if (result.response.result.isSuccess && result.response.isSuccess && result.response.contentJSONObject.has("data")) {
            playerInfo = AuthV4.PlayerInfo()
            try {
                LoggerImpl.i(AuthV4.TAG, "[AuthV4Network] getAuthIdp, response - set playerId userId idpId")
                // If data is null the three values keep their defaults of 0 and empty strings, yet
                // a player record is still built from them.
                result.response.data?.let {
                    playerId = it.getLong(HiveKeys.KEY_player_id.value)
                    idpUserId = it.getString(HiveKeys.KEY_idp_user_id.value)
                    idpId = it.getString(HiveKeys.KEY_idp_id.value)
                }
                playerInfo.playerId = playerId
                playerInfo.playerToken = result.response.header["Authorization"]  as String? ?: throw Exception("player token is empty")
                playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""
                // The assignment inside let yields Unit, so the elvis branch runs only when
                // getProviderType returns null, and the entry then goes under the raw id string.
                AuthV4.ProviderType.getProviderType(idpId)?.let {
                    playerInfo.providerInfoData[it] = AuthV4.ProviderInfo(it, idpUserId)
                } ?: playerInfo.customProviderInfoData.put(idpId, AuthV4.ProviderInfo(idpId, idpUserId))
            } catch (e: Exception) {
                // The values parsed so far are dropped, no player info is passed on and the result fails
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getAuthIdp response Exception: $e")
                playerId = 0L
                idpId = ""
                idpUserId = ""
                playerInfo = null
                resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdp invalid response data: $e")
            }
        }

        // The callback takes the provider user id before the provider id, which is the reverse of
        // the order in which they are parsed.
        callback.invoke(
            resultAPI,
            playerId,
            idpUserId,
            idpId,
            playerInfo
        )
    }
}
