/*
 * Hosts the sign-in web view inside an activity and forwards that activity's lifecycle and
 * back-press events to it. onCreate builds an AuthV4WebView for the viewIdp URL with the given
 * post data and a SignInWebViewListener, then shows it. Every other callback uses that view, so
 * onCreate must run before them.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.protocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.ui.OnActivityLifecycle

class SignInLifecycle(
    private val postData: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : OnActivityLifecycle() {

    /**
     * Being lateinit, reading this before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var authV4WebView: AuthV4WebView

    override fun onBackPressed(): Boolean {
        return authV4WebView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4WebView = AuthV4WebView(
            activity,
            UrlManager.AuthV4.viewIdp,
            postData,
            "hive",
            "signin",
            AuthV4WebView.CloseButtonType.TYPE_NORMAL,
            SignInWebViewListener(
                fApiName,
                listener,
                activity
            )
        )
        authV4WebView.show()
    }

    override fun onDestroy(activity: Activity) {
        // The view is dismissed here only when isCalledFinish is false, so it is not dismissed a
        // second time after finish was already called.
        if (!isCalledFinish) authV4WebView.dismiss()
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
