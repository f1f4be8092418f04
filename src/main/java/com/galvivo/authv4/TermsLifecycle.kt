/*
 * Shows the terms web view in an activity and forwards the activity's lifecycle and back-press
 * events to it. onCreate creates and shows an AuthV4TermsView for reviewUrl with a
 * TermsWebViewListener, so it must run before the other callbacks, which all use the lateinit
 * view.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4TermsView
import com.galvivo.ui.OnActivityLifecycle

class TermsLifecycle(
    private val reviewUrl: String,
    private val listener: AuthV4.AuthV4ShowTermsListener,
    private val fApiName: String
) : OnActivityLifecycle() {

    lateinit var authV4TermsView: AuthV4TermsView

    override fun onBackPressed(): Boolean {
        return authV4TermsView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4TermsView = AuthV4TermsView(
            activity,
            reviewUrl,
            TermsWebViewListener(
                listener,
                activity,
                fApiName
            )
        )
        authV4TermsView.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) authV4TermsView.dismiss()
        // The terms in-progress flag is cleared on every destroy, whether or not the view was
        // dismissed here, so another terms request can start.
        AuthV4Impl.isInProgressTerms = false
        super.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        authV4TermsView.onPause()
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        authV4TermsView.onResume()
    }

}
