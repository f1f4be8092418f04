/*
 * Processes the server response to a disconnect request. On success it removes the provider entry
 * from the local player info, persists the serialized player info and updates the cached player.
 * For a built-in provider type it then logs out of that provider before finishing. A null
 * providerType means a custom provider keyed by providerName, and that case finishes at once. A
 * blacklist error shows a dialog before finishing, and any other error finishes immediately.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.Disconnect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl.isInProgressSign
import com.galvivo.authv4.AuthV4Impl.onDisconnectFinish
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

class DisconnectResponseCallback(private val providerType: AuthV4.ProviderType?,
                            private val localPlayerInfo: AuthV4.PlayerInfo,
                            private val providerName: String,private val fApiName: String,
                            private val listener: AuthV4.AuthV4DisconnectListener) : (ResultAPI, Disconnect) -> Unit {
    override fun invoke(resultApi: ResultAPI, disconnect: Disconnect) {
        if (resultApi.isSuccess) {
            if (providerType != null) {
                // Local state is updated before the adapter lookup, so the entry stays removed and
                // persisted even if no adapter is found below.
                localPlayerInfo.providerInfoData.remove(providerType)
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, localPlayerInfo.serialize())
                Property.INSTANCE.writeProperties()
                AuthV4Impl.setPlayerInfo(localPlayerInfo)
                val provider = AuthV4ProviderAdapter.getInstance(providerType)
                if (provider == null) {
                    val msg =
                        "[disconnect] this provider type is invalid. : $providerType"
                    LoggerImpl.w(AuthV4.TAG, msg)
                    isInProgressSign = false
                    var resultApi1 = ResultAPI(
                        ResultAPI.DEVELOPER_ERROR,
                        ResultAPI.Code.CommonLibraryMissing,msg
                    );
                    onDisconnectFinish(resultApi1, fApiName, listener)
                    return
                } else {
                    // isInProgressSign stays set here; DisconnectLogoutListener clears it and
                    // finishes once logout returns.
                    provider.logout(DisconnectLogoutListener(resultApi,fApiName,listener));
                }
            } else {
                localPlayerInfo.customProviderInfoData.remove(providerName)
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, localPlayerInfo.serialize())
                Property.INSTANCE.writeProperties()
                AuthV4Impl.setPlayerInfo(localPlayerInfo)

                isInProgressSign = false
                onDisconnectFinish(resultApi, fApiName, listener);
            }
        } else if (resultApi.errorCode == ResultAPI.BLACKLIST) {
            // Finishing is deferred to DisconnectBlacklistListener, which runs after the dialog
            // reports back.
            AuthV4Network.showBlacklistDialog(disconnect.response,resultApi,DisconnectBlacklistListener(fApiName,listener))
        } else {
            isInProgressSign = false
            onDisconnectFinish(resultApi, fApiName, listener);
        }
    }
}
