/*
 * Compares the provider account found on the device with the provider account stored for the
 * player, and reports either the player unchanged or a conflict. On a mismatch it asks the server
 * for the player id bound to the device account, records the conflict on AuthV4HelperLegacy and
 * reports a conflict result.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Network

class CheckProviderListener(
    private val currentProviderInfo: AuthV4.ProviderInfo,
    private val playerInfo: AuthV4.PlayerInfo,
    private val providerType: AuthV4.ProviderType,
    private val listener: AuthV4.Helper.AuthV4HelperListener
) : AuthV4.AuthV4CheckProviderListener {

    override fun onDeviceProviderInfo(resultAPI: ResultAPI, providerInfo: AuthV4.ProviderInfo?) {
        if (resultAPI.errorCode == ResultAPI.SUCCESS && providerInfo != null) {
            // The same provider user id means no conflict, so the stored player is returned with
            // the original success result.
            if (currentProviderInfo.providerUserId != providerInfo.providerUserId) {
                val code = ResultAPI.Code.AuthV4ConflictPlayer
                // This shadows the incoming result, and it is what the caller receives when the
                // server lookup succeeds.
                val resultAPI = ResultAPI(ResultAPI.CONFLICT_PLAYER, code)
                AuthV4Network.getIdpUid(
                    playerInfo,
                    providerType,
                    providerInfo.providerUserId
                ) { result, _, map ->
                    if (result.isSuccess) {
                        AuthV4HelperLegacy.conflictProviderType = providerType
                        // The response map is keyed by provider user id. Without an entry no
                        // conflict player is built, and whatever conflictPlayerInfo already held
                        // is reported.
                        val idpUid = map[providerInfo.providerUserId]
                        idpUid?.let {
                            // recent conflict player info
                            val conflictPlayerInfo =
                                AuthV4HelperLegacy.createPlayer(it, providerInfo)
                            AuthV4Impl.setRecentConflictPlayerInfo(conflictPlayerInfo)
                            AuthV4HelperLegacy.conflictPlayerInfo = conflictPlayerInfo
                        }
                        listener.onAuthV4Helper(resultAPI, AuthV4HelperLegacy.conflictPlayerInfo)
                    } else {
                        listener.onAuthV4Helper(result, null)
                    }
                }
            } else {
                listener.onAuthV4Helper(resultAPI, playerInfo)
            }
        } else {
            if (resultAPI.errorCode == ResultAPI.CANCELED) {
                listener.onAuthV4Helper(resultAPI, null)
            } else {
                listener.onAuthV4Helper(resultAPI, null)
            }
        }
    }
}
