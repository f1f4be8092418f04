/*
 * Hosts the gamer-id web view inside a platform UI activity for provider sign-in. onCreate posts
 * the provider's user id and the signature to the given url. It wires an
 * AuthV4GamerIdDismissCallback bound to this activity, then shows the view. Pause, resume and back
 * presses are forwarded to the view.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.webviewflow.AuthV4GamerIdView
import com.galvivo.ui.OnActivityLifecycle

internal class GamerIdSignInLifecycle(
    private val provider: AuthV4ProviderAdapter,
    private val signature: String,
    private val url: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?) : OnActivityLifecycle() {

    /**
     * Assigned in onCreate; every other override reads it, so they rely on onCreate having run
     * first.
     */
    lateinit var authV4GamerIdView: AuthV4GamerIdView

    override fun onBackPressed(): Boolean {
        return authV4GamerIdView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val data = AuthV4Network.getGamerIdWebViewPostData(provider.userId, signature)
        authV4GamerIdView = AuthV4GamerIdView(activity, url, data,
            AuthV4GamerIdDismissCallback(provider, fApiName, listener, activity)
        )
        authV4GamerIdView.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses the view only when the activity is destroyed without isCalledFinish reporting
        // a finish call.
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
