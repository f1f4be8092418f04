/*
 * Ends a disconnect once the blacklist dialog reports back: it clears the in-progress sign flag
 * and forwards the given result to onDisconnectFinish, ignoring the maintenance info list.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl.isInProgressSign
import com.galvivo.authv4.AuthV4Impl.onDisconnectFinish

class DisconnectBlacklistListener(val fApiName: String,val listener: AuthV4.AuthV4DisconnectListener):AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: java.util.ArrayList<AuthV4.AuthV4MaintenanceInfo>?
    ) {
        isInProgressSign = false
        onDisconnectFinish(result, fApiName, listener);
    }
}
