/*
 * Runs the profile web page inside an activity's lifecycle. onCreate opens an AuthV4WebView for
 * the target player with postData, a theme close button and a ProfileWebViewListener, which
 * reports the outcome and finishes the activity. Back presses, pause and resume are forwarded to
 * the web view, and onDestroy dismisses it only when isCalledFinish is false.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.protocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.ui.OnActivityLifecycle

internal class ProfileLifecycle(
    private val targetPlayerId: Long,
    private val postData: String,
    private val playerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate; every other override reads it, so none of them may run before
     * onCreate.
     */
    lateinit var authV4WebView: AuthV4WebView

    /**
     * Whether the back press is consumed is decided entirely by the web view's answer.
     */
    override fun onBackPressed(): Boolean {
        return authV4WebView.onBackPressed()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // The URL is the profile view base, a slash and the target id, so id 42 yields view +
        // "/42".
        authV4WebView = AuthV4WebView(
            activity,
            UrlManager.ProfileWeb.view + "/" + targetPlayerId,
            postData,
            "",
            "",
            AuthV4WebView.CloseButtonType.TYPE_THEME,
            ProfileWebViewListener(playerInfo, targetPlayerId, activity, fApiName, listener)
        )
        authV4WebView.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            authV4WebView.dismiss()
        }
        super.onDestroy(activity)
    }

    /**
     * The web view is paused before the superclass handles the pause.
     */
    override fun onPause(activity: Activity) {
        authV4WebView.onPause()
        super.onPause(activity)
    }

    /**
     * The web view is resumed only after the superclass has handled the resume.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        authV4WebView.onResume()
    }
}
