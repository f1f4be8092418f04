/*
 * Shows the logout SocialDialog when the activity is created, passing it a callback built from
 * apiName and listener. Back presses go to that dialog, and on destroy it is dismissed unless
 * finish was already called.
 */
package com.galvivo.auth

import com.galvivo.Auth

import android.app.Activity
import android.os.Bundle

import com.galvivo.social.SocialDialog
import com.galvivo.ui.OnActivityLifecycle

class AuthSignOutLifecycle(private val apiName: String, private val listener: Auth.AuthLogoutListener): OnActivityLifecycle() {

    lateinit var socialDialog: SocialDialog

    override fun onBackPressed(): Boolean {
        // socialDialog is lateinit, so a back press before onCreate throws.
        return socialDialog.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        socialDialog = SocialDialog.logoutHive(activity, LogoutHiveCallback(activity, apiName, listener))
        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish()) {
            socialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
