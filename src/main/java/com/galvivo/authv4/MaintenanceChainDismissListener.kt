/*
 * Handles dismissal of one maintenance dialog in a chain. It finishes the hosting activity, then
 * either posts the next notice on the main looper or passes the dismiss to the outer listener.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import com.galvivo.AuthV4
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.AuthV4Impl.createMaintenanceRunnable
import com.galvivo.authv4.AuthV4Impl.mainLooperHandler

class MaintenanceChainDismissListener(private val activity: Activity,
    private val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
    private val index: Int,
    private val listener: MaintenanceDialog.OnDismissListener): MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        activity.finish()

        // For index 0 of a two-entry list, 2 > 1, so entry 1 is posted; at index 1 the outer
        // listener is told.
        if (maintenanceInfoList.size > index + 1) {
            mainLooperHandler.post(
                createMaintenanceRunnable(
                    index + 1, maintenanceInfoList, listener
                )
            )
        } else {
            listener.onDismiss(dialog)
        }
    }

    override fun onDismissWithButtonAction(
        dialog: DialogInterface,
        buttonAction: MaintenanceDialog.MaintenanceActionType
    ) {
        // A button action ends the chain, so any remaining notices are not shown.
        activity.finish()
        listener.onDismissWithButtonAction(dialog, buttonAction)
    }
}
