/*
 * Turns a maintenance dialog's dismissal into a Boolean for a suspended coroutine. A plain
 * dismissal resumes it with true; a button-triggered dismissal reports the action to AuthV4Impl
 * and resumes with false.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.auth.MaintenanceDialog.MaintenanceActionType
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class BlockedCountryDismissListener(private val cont: CancellableContinuation<Boolean>) :
    MaintenanceDialog.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface) {
            // Checking isActive stops a repeat or post-cancellation resume, which would throw.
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
            if (cont.isActive) {
                cont.resume(false)
            }
        }
    }
