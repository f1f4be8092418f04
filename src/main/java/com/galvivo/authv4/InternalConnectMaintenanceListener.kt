/*
 * Listener given to the connect blacklist dialog: whatever the dialog reports, it clears
 * isInProgressSign and ends the connect with the dialog's result and the player captured at
 * construction.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4MaintenanceListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import java.util.ArrayList

class InternalConnectMaintenanceListener(
    private val conflictPlayerInfo: PlayerInfo?,
    private val fApiName: String,
    private val listener: AuthV4ConnectListener?
): AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?
    ) {
        AuthV4Impl.isInProgressSign = false
        // maintenanceInfo is not read.
        AuthV4Impl.onConnectFinish(result, conflictPlayerInfo, fApiName, listener)
    }
}
