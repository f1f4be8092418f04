package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle

/**
 * Hosts the social web dialog at a subpath for showHiveDialog(subpath); the result goes to the
 * listener unchanged and the activity closes.
 */
internal class HiveSocialDialogCallback(
    private val subpath: String,
    private val listener: SocialHive.ShowHiveDialogDataListener
) : OnActivityLifecycle() {

    lateinit var dialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = SocialDialog(activity, SocialHiveImpl.getUrlWithSubpath(subpath), false, HiveDialogDataForwarder(listener, activity))
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
