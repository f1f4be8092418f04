/*
 * Shows the adult confirmation dialog in a hosting activity and sends its result through
 * AdultConfirmResultListener, which logs it, notifies the caller's listener and finishes that
 * activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

class AdultConfirmLifecycle(
    private val fApiName: String,
    private val listener: Auth.AuthAdultConfirmListener
) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate, so onDestroy depends on onCreate having run first.
     */
    lateinit var dialog: AdultConfirmDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = AdultConfirmDialog(
            activity,
            AdultConfirmResultListener(fApiName, listener, activity)
        )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) dialog.dismiss()
        super.onDestroy(activity)
    }
}
