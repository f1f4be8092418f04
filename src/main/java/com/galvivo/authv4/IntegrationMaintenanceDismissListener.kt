/*
 * Resumes a waiting coroutine when an integration maintenance dialog closes. It resumes with true
 * for an ordinary dismissal. After a button action it passes the action to
 * AuthV4Impl.onMaintenanceFail, then resumes with false.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.auth.MaintenanceDialog.MaintenanceActionType
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class IntegrationMaintenanceDismissListener(private val cont: CancellableContinuation<Boolean>)
    : MaintenanceDialog.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        if (cont.isActive) {
            cont.resume(true)
        }
    }
    // override for maintenance, blocked country
    override fun onDismissWithButtonAction(
        dialog: DialogInterface,
        buttonAction: MaintenanceActionType
    ) {
        AuthV4Impl.onMaintenanceFail(buttonAction)
        // Skipping inactive continuations avoids resuming one already cancelled or resumed.
        if (cont.isActive) {
            cont.resume(false)
        }
    }
}
