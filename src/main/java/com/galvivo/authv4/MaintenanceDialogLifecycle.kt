/*
 * Activity lifecycle hook that builds and shows the maintenance dialog for the entry at index when
 * the activity is created. It uses the default dialog type and an empty string argument. It wires
 * in MaintenanceChainDismissListener so that a dismissal advances the chain.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.AuthV4Impl.getMaintenanceModel
import com.galvivo.ui.OnActivityLifecycle

class MaintenanceDialogLifecycle(
    private val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
    private val index: Int,
    private val listener: MaintenanceDialog.OnDismissListener
) : OnActivityLifecycle() {

    /**
     * Assigned in onCreate; the configuration and destroy callbacks assume onCreate has already
     * run.
     */
    lateinit var dialog: MaintenanceDialog

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        // Forwards configuration changes so the dialog can adjust to the new configuration.
        dialog.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val model = getMaintenanceModel(maintenanceInfoList[index],"",MaintenanceDialog.MaintenanceDialogType.DEFAULT)
        dialog = MaintenanceDialog(activity, model,
            MaintenanceChainDismissListener(activity, maintenanceInfoList, index, listener))
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses the dialog here only when isCalledFinish is false.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

}
