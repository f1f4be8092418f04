/*
 * Shows the Hive logout dialog in an activity that SignOutCallback launches for signed-in
 * accounts. Closing the dialog runs SignOutCompleteListener, which clears the account and finishes
 * this activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle

import com.galvivo.Auth
import com.galvivo.social.SocialDialog
import com.galvivo.ui.OnActivityLifecycle

internal class SignOutActivityLifecycle(private val fApiName: String, private val listener: Auth.AuthLogoutListener) : OnActivityLifecycle() {
    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        socialDialog = SocialDialog.logoutHive(activity, SignOutCompleteListener(fApiName, listener, activity))
        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismissed here only when isCalledFinish() is false; socialDialog is assigned in
        // onCreate.
        if (isCalledFinish().not())
            socialDialog.dismiss()
        super.onDestroy(activity)
    }
}
