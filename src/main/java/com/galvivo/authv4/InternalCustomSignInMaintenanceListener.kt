/*
 * Runs after the custom sign-in blacklist dialog. It sets the current player to the captured
 * player, which may be null, and finishes sign-in with the dialog's result. Unlike the connect
 * listeners, it does not touch isInProgressSign.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4MaintenanceListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import java.util.ArrayList

class InternalCustomSignInMaintenanceListener(
    private val playerInfo: PlayerInfo?,
    private val fApiName: String,
    private val listener: AuthV4SignInListener?
): AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?
    ) {
        AuthV4Impl.setPlayerInfo(playerInfo)
        AuthV4Impl.onSignInFinish(result, playerInfo, fApiName, listener)
    }
}
