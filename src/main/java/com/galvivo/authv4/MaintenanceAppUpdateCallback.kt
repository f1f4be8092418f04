/*
 * Continues a chain of maintenance notices after an app update attempt for the entry at index. On
 * success it shows the next entry or, at the end, signals dismissal with a no-op DialogInterface.
 * On failure it relaunches the dialog for the same index.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.AuthV4Impl.createMaintenanceRunnable
import com.galvivo.authv4.AuthV4Impl.mainLooperHandler
import com.galvivo.ui.HiveUiActivity

class MaintenanceAppUpdateCallback(private val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
    private val index: Int,
    private val listener: MaintenanceDialog.OnDismissListener): (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            // With three entries and index 1, 3 > 2 so entry 2 is posted next; at index 2 the
            // chain ends.
            if (maintenanceInfoList.size > index + 1) {
                mainLooperHandler.post(createMaintenanceRunnable(index + 1,maintenanceInfoList,listener))
            } else {
                listener.onDismiss(object : DialogInterface {
                    override fun cancel() {}
                    override fun dismiss() {}
                })
            }
        } else {
            HiveUiActivity.launch(
                HiveActivity.recentActivity,
                MaintenanceDialogLifecycle(maintenanceInfoList,index,listener)
            )
        }
    }
}
