/*
 * Handles the server's reply to a player sign-in request. On success, the returned player info is
 * saved to persisted properties and to AuthV4Impl, and AuthV4Impl.onSignInFinish finishes the
 * sign-in. On failure, blacklist errors go through a dialog, invalid sessions go through a
 * sign-out, and every other error goes straight to onSignInFinish.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.SignInPlayer
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class InternalSignInPlayerCallback(
    private val playerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : (ResultAPI, SignInPlayer, AuthV4.PlayerInfo) -> Unit {
    override fun invoke(resultApi: ResultAPI, signInPlayer: SignInPlayer, responsePlayerInfo: AuthV4.PlayerInfo) {
        if (resultApi.isSuccess) {
            responsePlayerInfo.serialize()?.let {
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, it)
                Property.INSTANCE.writeProperties()
            }
            AuthV4Impl.playerInfo = responsePlayerInfo
            // The adapter that getInstance returns is discarded, so this loop exists only for what
            // getInstance does for each linked provider type.
            AuthV4Impl.playerInfo?.providerInfoData?.forEach { (providerType, _) ->
                AuthV4ProviderAdapter.getInstance(providerType)
            }
            AuthV4Impl.onSignInFinish(resultApi, responsePlayerInfo, fApiName, listener)

        } else {
            if (resultApi.errorCode == ResultAPI.BLACKLIST) {
                AuthV4Network.showBlacklistDialog(signInPlayer.response, resultApi,
                    InternalSignInPlayerMaintenanceListener(playerInfo, fApiName, listener)
                )
            } else if (resultApi.errorCode == ResultAPI.INVALID_SESSION) {
                // The in-progress flag is cleared before signing out. The sign-out listener later
                // reports this invalid-session result to the caller with no player.
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.signOut(InternalSignInPlayerSignOutListener(listener, resultApi))
            } else {
                // Cached player info is cleared, and the request's own playerInfo (not a response)
                // is handed to onSignInFinish.
                AuthV4Impl.playerInfo = null
                AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
            }
        }
    }
}
