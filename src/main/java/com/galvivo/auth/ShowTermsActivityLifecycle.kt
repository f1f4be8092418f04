/*
 * Hosts the terms web view in an activity. onCreate builds an AuthV4TermsView with the review URL
 * and a ShowTermsWebViewListener that finishes this activity. Back presses, pause and resume are
 * forwarded to the view. onDestroy clears AuthImpl.isInProgressTerms however the activity ends.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle

import com.galvivo.Auth
import com.galvivo.authv4.webviewflow.AuthV4TermsView
import com.galvivo.ui.OnActivityLifecycle

internal class ShowTermsActivityLifecycle(
    private val reviewUrl: String,
    private val listener: Auth.AuthShowTermsListener,
    private val fApiName: String
) : OnActivityLifecycle() {
    lateinit var authV4TermsView: AuthV4TermsView

    override fun onBackPressed(): Boolean {
        // Returns whatever the view's own back handling reports.
        return authV4TermsView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4TermsView = AuthV4TermsView(activity, reviewUrl, ShowTermsWebViewListener(listener, activity, fApiName))
        authV4TermsView.show()
    }

    override fun onPause(activity: Activity) {
        // The view is paused before super.onPause and resumed after super.onResume, mirroring the
        // lifecycle order.
        authV4TermsView.onPause()
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        authV4TermsView.onResume()
    }

    override fun onDestroy(activity: Activity) {
        if (isCalledFinish().not())
            authV4TermsView.dismiss()
        // Reset on every destroy, whether or not finish() was called.
        AuthImpl.isInProgressTerms = false
        super.onDestroy(activity)
    }
}
