/*
 * Hosts the gamer-id web view inside a platform UI activity for custom sign-in. onCreate posts an
 * empty user id with the signature to the url, then shows the view. The view's dismiss listener
 * finishes this activity. Pause, resume and back presses are forwarded to the view.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4GamerIdView
import com.galvivo.ui.OnActivityLifecycle

class CustomGamerIdLifecycle(
    private val signature: String,
    private val url: String,
    private val authKey: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, and read by every other override, so those overrides depend on
     * onCreate having run first.
     */
    lateinit var authV4GamerIdView: AuthV4GamerIdView

    override fun onBackPressed(): Boolean {
        return authV4GamerIdView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val data = AuthV4Network.getGamerIdWebViewPostData("", signature)
        authV4GamerIdView = AuthV4GamerIdView(activity, url, data,
            CustomGamerIdDismissListener(authKey, fApiName, listener, activity)
        )
        authV4GamerIdView.show()
    }

    override fun onDestroy(activity: Activity) {
        // The view is dismissed here only when the activity is destroyed without isCalledFinish
        // reporting a finish call.
        if (!isCalledFinish()) {
            authV4GamerIdView.dismiss()
        }
        super.onDestroy(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)

        authV4GamerIdView.onResume()
    }

    override fun onPause(activity: Activity) {
        authV4GamerIdView.onPause()
        super.onPause(activity)
    }
}
