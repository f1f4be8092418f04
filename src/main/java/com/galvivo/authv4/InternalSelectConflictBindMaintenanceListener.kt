/*
 * Ends a conflict-bind sign-in once the blacklist dialog closes, reporting the dialog's result
 * with a null player; maintenanceInfo is not passed on.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4MaintenanceListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.ResultAPI
import java.util.ArrayList

class InternalSelectConflictBindMaintenanceListener(
    private val fApiName: String,
    private val listener: AuthV4SignInListener?
): AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?
    ) {
        AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
    }
}
