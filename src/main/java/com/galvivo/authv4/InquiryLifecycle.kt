/*
 * Ties the inquiry dialog to an activity's lifecycle. onCreate builds and shows an
 * AuthV4SocialDialog of type INQUIRY, wired to an InquiryDismissListener that reports back and
 * finishes the activity. onDestroy dismisses the dialog only when isCalledFinish is false.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ui.OnActivityLifecycle

internal class InquiryLifecycle(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowInquiryListener
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate and read in onDestroy, so a destroy before create would throw on the
     * lateinit access.
     */
    lateinit var authV4SocialDialog: AuthV4SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4SocialDialog =
            AuthV4SocialDialog(
                activity,
                AuthV4SocialDialog.DialogType.INQUIRY,
                InquiryDismissListener(fApiName, listener, activity)
            )
        authV4SocialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            authV4SocialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
