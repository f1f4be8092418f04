/*
 * Handles the result of binding a conflicting provider to the chosen player. On success, it adds
 * the provider to the player, saves and sets the player, clears the stored conflict state, and
 * then either uploads the profile through that provider's adapter or finishes at once. A blacklist
 * result shows a dialog, and any other failure finishes with the given player.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.SelectIdp
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class InternalSelectConflictBindCallback(
    private val conflictProviderInfo: ProviderInfo,
    private val fApiName: String,
    private val listener: AuthV4SignInListener?
) : (ResultAPI, SelectIdp, PlayerInfo) -> Unit {
    override fun invoke(resultApi: ResultAPI, selectIdp: SelectIdp, playerInfo: PlayerInfo) {
        if (resultApi.isSuccess) {
            // Custom providers are keyed by providerName in customProviderInfoData, while built-in
            // ones are keyed by type in providerInfoData; each replaces any existing entry under
            // that key.
            if (conflictProviderInfo.providerType == ProviderType.CUSTOM)
                playerInfo.customProviderInfoData[conflictProviderInfo.providerName] =
                    conflictProviderInfo
            else
                playerInfo.providerInfoData[conflictProviderInfo.providerType] =
                    conflictProviderInfo

            Property.INSTANCE.setValue(
                AuthV4Keys.PLAYER_INFO_SERIALIZE,
                playerInfo.serialize()
            )
            Property.INSTANCE.writeProperties()
            AuthV4Impl.setPlayerInfo(playerInfo)

            // Both are cleared only on success, so a failed bind keeps the conflict data.
            AuthV4Impl.recentConflictPlayerInfo = null
            AuthV4Impl.recentCustomSignInAuthKey = null

            // If no adapter exists for the type, the bind finishes right away with no profile
            // upload.
            AuthV4ProviderAdapter.getInstance(conflictProviderInfo.providerType)?.let {
                AuthV4Impl.uploadProfile(
                    playerInfo,
                    it,
                    InternalSelectConflictBindUploadCallback(resultApi, playerInfo, fApiName, listener)
                )
            } ?: run {
                AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
            }
        } else if (resultApi.errorCode == ResultAPI.BLACKLIST) {
            AuthV4Network.showBlacklistDialog(
                selectIdp.response,
                resultApi,
                InternalSelectConflictBindMaintenanceListener(fApiName, listener)
            )
        } else {
            AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
        }
    }
}
