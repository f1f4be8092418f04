/*
 * Handles a profile lookup result. On success it finds the entry whose playerId matches the local
 * player, copies its name and image URL into the local player info, persists it and updates the
 * cached player. The listener is then always called on the main looper with the original result
 * and list, whether or not a match was found.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl.mainLooperHandler
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

class GetProfileResultCallback(val localPlayerInfo: AuthV4.PlayerInfo,
                            val fApiName: String,
                            val listener: AuthV4.AuthV4GetProfileListener) : (ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit {

    override fun invoke(resultAPI: ResultAPI, profileInfos: ArrayList<AuthV4.ProfileInfo>?) {
        if (resultAPI.isSuccess) {
            profileInfos?.let {
                for (profileInfo in profileInfos) {
                    if (localPlayerInfo.playerId == profileInfo.playerId) {
                        localPlayerInfo.playerName = profileInfo.playerName
                        localPlayerInfo.playerImageUrl = profileInfo.playerImageUrl

                        val ser = localPlayerInfo.serialize()
                        // If serialization returns null, nothing is stored and the cached player
                        // is not updated, though the in-memory fields were already changed.
                        ser?.let {
                            Property.INSTANCE.setValue(
                                AuthV4Keys.PLAYER_INFO_SERIALIZE,
                                ser
                            )
                            Property.INSTANCE.writeProperties()
                            AuthV4Impl.setPlayerInfo(localPlayerInfo)
                        }
                        // Leaves the let block at the first match, so later entries with the same
                        // playerId are ignored.
                        return@let
                    }
                }
            }
        }

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(
                AuthV4.TAG, fApiName, resultAPI.toString()
            )
            listener.onAuthV4GetProfile(resultAPI, profileInfos)
        }
    }
}
