/*
 * Hosts an adult-confirmation dialog for the activity's lifetime: the dialog is built and shown in
 * onCreate, and onDestroy dismisses it unless isCalledFinish reports true.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.auth.AdultConfirmDialog
import com.galvivo.ui.OnActivityLifecycle

class AdultConfirmLifecycle(
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4AdultConfirmListener,
) : OnActivityLifecycle() {
    
    /**
     * Set only in onCreate and read in onDestroy, so a destroy without a prior create would fail
     * on the uninitialized property.
     */
    lateinit var dialog: AdultConfirmDialog
    
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val dialogListener = AdultConfirmListener(fApiName, listener, activity)
        dialog = AdultConfirmDialog(activity, localPlayerInfo, dialogListener)
        dialog.show()
    }
    
    override fun onDestroy(activity: Activity) {
        if (isCalledFinish().not()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
