/*
 * Hosts the login-center selection dialog in an activity started through HiveUiActivity. onCreate
 * builds and shows the dialog with the given URL and post data, and sends its result to a
 * LoginCenterSelectListener tied to this activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle

import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

internal class LoginSelectActivityLifecycle(
    private val url: String,
    private val postData: String,
    private val listener: Auth.AuthLoginListener,
    private val fApiName: String
) : OnActivityLifecycle() {
    lateinit var dialog: LoginCenterSelectDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = LoginCenterSelectDialog(activity, url, postData, LoginCenterSelectListener(listener, fApiName, activity))
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed here only when isCalledFinish() is false. It is assigned in
        // onCreate, so onCreate must run before this.
        if (isCalledFinish().not())
            dialog.dismiss()

        super.onDestroy(activity)
    }
}
