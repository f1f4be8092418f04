/*
 * Turns a CustomAuthConnect response into callback arguments. Only when the result code reports a
 * player conflict does it parse the conflicting player and the custom auth key. The idp id decides
 * whether the provider goes into the known-type map or the custom-provider map. Any read failure
 * replaces the result with a handling-fail code.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.CustomAuthConnect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class CustomAuthConnectQueryCallback(
    private val callback: (ResultAPI, CustomAuthConnect, AuthV4.PlayerInfo?, String?) -> Unit,
) : (CustomAuthConnect) -> Unit {

    override operator fun invoke(it: CustomAuthConnect) {
        var acResult = AuthV4Network.toResultAPI(it.response)
        var playerResult: AuthV4.PlayerInfo? = null
        var customAuthKey: String? = null
        if(acResult.code == ResultAPI.Code.AuthV4ConflictPlayer) {
            try {
                val data = it.response.data
                if(data != null) {
                    val info = AuthV4.PlayerInfo()
                    // The key is read before the other fields. If a later read throws, the key
                    // stays set even though the player is reset to null.
                    customAuthKey = data.getString("custom_auth_key")
                    info.playerId = data.getLong("player_id")
                    val idpUserId = data.getString("idp_user_id")
                    val idp = data.getString("idp_id")
                    val providerType = AuthV4.ProviderType.getProviderType(idp)
                    if (providerType != null) {
                        info.providerInfoData[providerType] = AuthV4.ProviderInfo(providerType, idpUserId)
                    } else if(idp.isNotBlank()){
                        info.customProviderInfoData[idp] = AuthV4.ProviderInfo(idp, idpUserId)
                    }
                    // The player is assigned only after every field has been read.
                    playerResult = info
                }
            } catch (e: Exception){
                val message = "ResponseCustomAuthConnect Exception: $e\n$it"
                LoggerImpl.w(AuthV4.TAG, message)
                LoggerImpl.wR(AuthV4.TAG, "ResponseCustomAuthConnect Exception: $e")
                playerResult = null
                acResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ConflictPlayerHandlingFail, "invaild CONFLICT_PLAYER data: $message")
            }
        }
        // The key is non-null only for a conflict response whose data carried it.
        callback(acResult, it, playerResult, customAuthKey)
    }
}
