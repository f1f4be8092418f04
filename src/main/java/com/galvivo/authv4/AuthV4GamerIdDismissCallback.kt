/*
 * Dismiss handler for the gamer-id view. On success it continues sign-in with the provider and the
 * returned idp code; otherwise it reports the failure to the listener with no player. The activity
 * is finished in both cases.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.webviewflow.AuthV4GamerIdView

internal class AuthV4GamerIdDismissCallback(private val provider: AuthV4ProviderAdapter, private val fApiName : String, private val listener : AuthV4.AuthV4SignInListener?, private val activity : Activity) : AuthV4GamerIdView.DismissListener {
    override fun onDismiss(result: ResultAPI, signInIdpCode: String) {
        // Copy of the result's error code, code and message, used only in the failure report.
        val resultAPI = ResultAPI(result.errorCode, result.code, result.message)
        if(result.isSuccess)
            AuthV4Impl.internalSignInProvider(provider, signInIdpCode, fApiName, listener)
        else
            AuthV4Impl.onSignInFinish(
                resultAPI,
                null,
                fApiName,
                listener
            )

        activity.finish()
    }
}
