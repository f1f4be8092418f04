/*
 * Handles the result of a connect for a custom provider. On success, it adds a ProviderInfo built
 * from the response's idpId and idpUserId, saves and sets the player, and finishes at once with no
 * profile upload. Blacklist goes through a dialog with InternalCustomConnectMaintenanceListener.
 * Conflict also keeps the auth key s beside the conflicting player, and every other failure simply
 * clears isInProgressSign and finishes.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.CustomAuthConnect
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.ResultAPI
import com.galvivo.base.Property

internal class InternalCustomConnectCallback(
    private val localPlayerInfo: PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4ConnectListener?
) : (ResultAPI, CustomAuthConnect, PlayerInfo?, String?) -> Unit {

    override fun invoke(
        resultApi: ResultAPI,
        customAuthConnect: CustomAuthConnect,
        info: PlayerInfo?,
        s: String?
    ) {
        if (resultApi.code == ResultAPI.Code.Success) {
            val idpUserId = customAuthConnect.response.idpUserId
            val idpId = customAuthConnect.response.idpId
            // The map is keyed by idpId, so connecting the same custom idpId again overwrites the
            // earlier entry.
            localPlayerInfo.customProviderInfoData[idpId] = ProviderInfo(idpId, idpUserId)
            Property.INSTANCE.setValue(
                AuthV4Keys.PLAYER_INFO_SERIALIZE,
                localPlayerInfo.serialize()
            )
            Property.INSTANCE.writeProperties()
            AuthV4Impl.setPlayerInfo(localPlayerInfo)
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(resultApi, info, fApiName, listener)
        } else if (resultApi.code == ResultAPI.Code.AuthV4UserInBlacklist) {
            AuthV4Network.showBlacklistDialog(
                customAuthConnect.response,
                resultApi,
                InternalCustomConnectMaintenanceListener(info, fApiName, listener)
            )
        } else if (resultApi.code == ResultAPI.Code.AuthV4ConflictPlayer) {
            AuthV4Impl.recentConflictPlayerInfo = info
            // InternalSelectConflictBindCallback sets both recent conflict fields back to null
            // after a successful bind.
            AuthV4Impl.recentCustomSignInAuthKey = s
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(resultApi, info, fApiName, listener)
        } else {
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(resultApi, info, fApiName, listener)
        }
    }
}
