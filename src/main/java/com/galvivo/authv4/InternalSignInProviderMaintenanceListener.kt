/*
 * Used after the provider sign-in blacklist dialog: stores the captured, possibly null, player
 * info in AuthV4Impl, then passes the dialog's result to onSignInFinish.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

internal class InternalSignInProviderMaintenanceListener(
    private val playerInfo: AuthV4.PlayerInfo?,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.playerInfo = playerInfo
        AuthV4Impl.onSignInFinish(result, playerInfo, fApiName, listener)
    }
}
