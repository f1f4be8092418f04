/*
 * Runs after a connect finishes to refresh the local player's profile before notifying the connect
 * listener. If the profile fetch succeeded and its first entry has the same player id, the name
 * and image URL are copied in. The player info is then persisted and set on AuthV4Impl. In every
 * case, the listener then receives the original connect result and conflict player via the main
 * looper handler.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class OnConnectFinishProfileListener(
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val connectResult: ResultAPI,
    private val listener: AuthV4.AuthV4ConnectListener?,
    private val conflictPlayer: AuthV4.PlayerInfo?
) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        if (result.isSuccess && profileInfoList != null && profileInfoList.isNotEmpty()) {
            // Only the first entry is checked, and a different player id leaves all state
            // unchanged.
            val currentProfileInfo = profileInfoList[0]
            if (localPlayerInfo.playerId == currentProfileInfo.playerId) {
                localPlayerInfo.playerName = currentProfileInfo.playerName
                localPlayerInfo.playerImageUrl = currentProfileInfo.playerImageUrl
                val serializedPlayerInfo = localPlayerInfo.serialize()
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializedPlayerInfo)
                Property.INSTANCE.writeProperties()
                AuthV4Impl.playerInfo = localPlayerInfo
            }
        }

        // The connect result passed in, not the profile result, is logged and delivered.
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, connectResult.toString())
            listener?.onAuthV4Connect(connectResult, conflictPlayer)
        }
    }
}
