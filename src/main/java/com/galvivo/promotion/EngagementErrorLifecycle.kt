/*
 * Hosts an EngagementErrorDialog inside an activity's lifecycle: onCreate builds and shows the
 * dialog, configuration changes are passed on to it, and onDestroy dismisses it.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.ui.OnActivityLifecycle

internal class EngagementErrorLifecycle() : OnActivityLifecycle() {

    /**
     * Set in onCreate. onDestroy and onConfigurationChanged rely on onCreate having run first;
     * otherwise reading this lateinit field throws.
     */
    lateinit var dialog: EngagementErrorDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = EngagementErrorDialog(
            activity,
            EngagementErrorDialogListener(activity)
        )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if(!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged(activity, newConfig)
    }
}
