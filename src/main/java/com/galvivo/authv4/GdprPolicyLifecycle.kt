/*
 * Lifecycle hooks for the activity that hosts the policy web view. onCreate builds and shows an
 * AuthV4WebView that loads the policy URL with the post data, and the pause, resume, back and
 * destroy events are forwarded to it. Its GdprWebViewListener runs callback and finishes the
 * activity.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.protocol.authv4.GetPolicy
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.ui.OnActivityLifecycle

class GdprPolicyLifecycle(
        private val getPolicy: GetPolicy,
        private val postData:String,
        private val callback: () -> Unit
) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, but every other hook reads it, so none of them may run before
     * onCreate.
     */
    lateinit var authV4WebView : AuthV4WebView

    override fun onBackPressed(): Boolean {
        return authV4WebView.onBackPressed()
    }

    override fun onCreate(
            activity: Activity,
            savedInstanceState: Bundle?
    ) {
        super.onCreate(activity, savedInstanceState)
        authV4WebView = AuthV4WebView(
                activity,
                getPolicy.response.url,
                postData,
                null,
                null,
                AuthV4WebView.CloseButtonType.TYPE_THEME,
                GdprWebViewListener(
                        callback,
                        activity
                )
        )
        authV4WebView.show()
    }

    override fun onDestroy(activity: Activity) {
        // The view is dismissed here only when isCalledFinish() is false.
        if (isCalledFinish().not()) {
            authV4WebView.dismiss()
        }
        super.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        authV4WebView.onPause()
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        authV4WebView.onResume()
    }
}
