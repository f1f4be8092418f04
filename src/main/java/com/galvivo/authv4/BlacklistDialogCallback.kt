package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog

/**
 * Closing the blacklist dialog, however it is closed, finishes its activity first and then tells
 * the listener the caller's result with the blacklist info.
 */
internal class BlacklistDialogCallback(
    private val activity: Activity,
    private val blacklistInfo: AuthV4.AuthV4MaintenanceInfo,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val resultApi: ResultAPI
) : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        activity.finish()
        listener.onAuthV4Maintenance(resultApi, arrayListOf(blacklistInfo))
    }

    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {
        onDismiss(dialog)
    }
}
