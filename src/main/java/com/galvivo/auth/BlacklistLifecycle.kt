/*
 * Hosts the blacklist MaintenanceDialog in a UI activity. onCreate builds and shows the dialog
 * with a BlacklistDismissListener bound to that activity and the login context. Configuration
 * changes are forwarded to the dialog, and onDestroy dismisses it unless isCalledFinish is set.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.protocol.logincenter.Update
import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

class BlacklistLifecycle(
    private val maintenanceModel: MaintenanceDialog.MaintenanceModel,
    private val it: Update,
    private val uid: String,
    private val did: String?,
    private val logMsg: String,
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener?
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate; onConfigurationChanged and onDestroy read it and would throw if
     * onCreate had not run.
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
            BlacklistDismissListener(it, uid, did, activity, logMsg, fApiName, listener)
        )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) dialog.dismiss()
        super.onDestroy(activity)
    }
}
