/*
 * Used after the player sign-in blacklist dialog: passes the dialog's result and the player info
 * captured at request time to onSignInFinish, ignoring maintenanceInfo.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

internal class InternalSignInPlayerMaintenanceListener(
    private val playerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.onSignInFinish(result, playerInfo, fApiName, listener)
    }
}
