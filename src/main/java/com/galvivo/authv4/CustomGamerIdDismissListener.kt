/*
 * Handles the close of the gamer-id web view in the custom sign-in flow. On success it continues
 * custom sign-in with the returned player string; otherwise it finishes sign-in with a copy of the
 * error result. Either way it then finishes the hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4GamerIdView

internal class CustomGamerIdDismissListener(private val authKey: String,
                                   private val fApiName: String,
                                   private val listener: AuthV4.AuthV4SignInListener?,
                                   private val activity: Activity) : AuthV4GamerIdView.DismissListener {
    override fun onDismiss(result: ResultAPI, player: String) {
        val resultAPI = ResultAPI(result.errorCode, result.code, result.message)
        if (result.isSuccess) {
            AuthV4Impl.internalCustomSignInProvider(authKey, player, fApiName, listener)
        } else {
            AuthV4Impl.onSignInFinish(resultAPI, null, fApiName, listener )
        }
        activity.finish()
    }
}
