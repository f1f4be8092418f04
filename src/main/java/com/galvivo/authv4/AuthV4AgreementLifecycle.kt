/*
 * Lifecycle hook that builds and shows the agreement view when the host activity is created, sends
 * back presses to it and dismisses it on destruction. The dialog callback it wires in carries the
 * same continuation and activity.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CancellableContinuation

internal class AuthV4AgreementLifecycle(private val agreementArrayList : ArrayList<AuthV4Impl.Agreement>, private val cont : CancellableContinuation<Boolean>) : OnActivityLifecycle() {
    override fun onBackPressed(): Boolean {
        return authV4AgreementView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4AgreementView =
            AuthV4AgreementView(
                activity,
                agreementArrayList,
                AuthV4AgreementDialogCallback(
                    cont,
                    activity
                )
            )

        authV4AgreementView.show()
    }

    override fun onDestroy(activity: Activity) {
        // The view is dismissed only when the base class does not report a finish call.
        if(!isCalledFinish()) {
            authV4AgreementView.dismiss()
        }

        super.onDestroy(activity)
    }

    /**
     * Set in onCreate; a back press or destroy before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authV4AgreementView : AuthV4AgreementView
}
