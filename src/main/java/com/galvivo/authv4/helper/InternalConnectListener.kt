/*
 * Logs the result of an internal provider connect and maps it to a helper callback according to
 * the result code.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class InternalConnectListener(
    private val listener: AuthV4.Helper.AuthV4HelperListener,
    private val currentPlayer: AuthV4.PlayerInfo?,
    private val providerType: AuthV4.ProviderType
) : AuthV4.AuthV4ConnectListener {

    override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "internalConnect result: $result")
        LoggerImpl.iL(AuthV4.Helper.TAG, "internalConnect playerInfo: $conflictPlayer")
        LoggerImpl.iR(AuthV4.Helper.TAG, "internalConnect playerInfo: " + conflictPlayer?.playerId)

        when (result.code) {
            // Success and Google login cancel both return the player captured when the connect
            // began, not the player from this callback.
            ResultAPI.Code.Success -> {
                listener.onAuthV4Helper(result, currentPlayer)
            }
            ResultAPI.Code.AuthV4GoogleLoginCancel -> {
                listener.onAuthV4Helper(result, currentPlayer)
            }
            // A conflict stores the provider type and the conflicting player on
            // AuthV4HelperLegacy, then reports that same stored player.
            ResultAPI.Code.AuthV4ConflictPlayer,
            -> {
                AuthV4HelperLegacy.conflictProviderType = providerType
                AuthV4HelperLegacy.conflictPlayerInfo = conflictPlayer
                listener.onAuthV4Helper(
                    result,
                    AuthV4HelperLegacy.conflictPlayerInfo
                )
            }
            else -> {
                // Any other code reports the failure with no player.
                listener.onAuthV4Helper(result, null)
            }
        }
    }
}
