/*
 * Shows a MaintenanceDialog built from the given model on the activity being created, and keeps it
 * tied to that activity's lifecycle. onCreate builds and shows the dialog, configuration changes
 * are passed on to it, and onDestroy dismisses it unless isCalledFinish is set.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.ui.OnActivityLifecycle

/**
 * Handles the lifecycle behavior of rendering [MaintenanceDialog.MaintenanceModel] on activities.
 */
class BlacklistDialogLifecycle(
    private val maintenanceModel: MaintenanceDialog.MaintenanceModel,
    private val blacklistInfo: AuthV4.AuthV4MaintenanceInfo,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val resultApi: ResultAPI
) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate, so the other callbacks need onCreate to have run first; otherwise
     * they throw UninitializedPropertyAccessException.
     */
    lateinit var dialog: MaintenanceDialog

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = MaintenanceDialog(
            activity,
            maintenanceModel,
            BlacklistDialogCallback(
                activity, blacklistInfo, listener, resultApi
            )
        )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

}
