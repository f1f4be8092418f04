/*
 * Handles the result of a connect request for a built-in provider by branching on the result code.
 * On success, it records the provider's info on the local player, saves the serialized player,
 * makes it the current player and uploads the profile; InternalConnectUploadCallback then ends the
 * connect. On blacklist, it shows a dialog, and InternalConnectMaintenanceListener ends the
 * connect. Every other code clears isInProgressSign and calls onConnectFinish here.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.Connect
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class InternalConnectCallback(
    private val localPlayerInfo: PlayerInfo,
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4ConnectListener?
) : (ResultAPI, Connect, PlayerInfo?) -> Unit {

    override fun invoke(resultApi: ResultAPI, connect: Connect, info: PlayerInfo?) {

        if (resultApi.code == ResultAPI.Code.Success) {
            // The player is updated before serialize() so that the saved copy already holds the
            // new provider; an existing entry for the same idpType is replaced.
            localPlayerInfo.providerInfoData.put(provider.idpType, provider.myProviderInfo)

            Property.INSTANCE.setValue(
                AuthV4Keys.PLAYER_INFO_SERIALIZE,
                localPlayerInfo.serialize()
            )
            Property.INSTANCE.writeProperties()

            AuthV4Impl.setPlayerInfo(localPlayerInfo)
            // isInProgressSign stays set on this path because the upload callback clears it.
            AuthV4Impl.uploadProfile(
                localPlayerInfo,
                provider,
                InternalConnectUploadCallback(resultApi, info, fApiName, listener)
            )
        } else if (resultApi.code == ResultAPI.Code.AuthV4UserInBlacklist) {
            AuthV4Network.showBlacklistDialog(
                connect.response,
                resultApi,
                InternalConnectMaintenanceListener(info, fApiName, listener)
            )
        } else if (resultApi.code == ResultAPI.Code.AuthV4ConflictPlayer) {
            // The conflicting player is kept on AuthV4Impl so that a later conflict step can read
            // it; the other failure codes leave it unchanged.
            AuthV4Impl.recentConflictPlayerInfo = info
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(resultApi, info, fApiName, listener)
        } else {
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(resultApi, info, fApiName, listener)
        }
    }

}
