/*
 * Completes a guest sign-in after the blacklist dialog closes: it logs the original sign-in error,
 * then finishes sign-in with the dialog's result and the player info captured earlier.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class SignInGuestMaintenanceListener(
    private val fApiName: String,
    private val resultApi: ResultAPI,
    private val playerInfo: AuthV4.PlayerInfo?,
    private val listener: AuthV4.AuthV4SignInListener?
) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
    ) {
        // The log shows the stored resultApi, while onSignInFinish receives the dialog's result;
        // maintenanceInfo is ignored.
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
        AuthV4Impl.onSignInFinish(result, playerInfo, fApiName, listener)
    }
}
