/*
 * Ends a sign-in with a cancel result once the conflicting provider has logged out, after clearing
 * the stored conflict player info and custom sign-in auth key.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

class ConflictProviderLogoutListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout")
        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.recentCustomSignInAuthKey = null
        val resultMessage = "[selectLogin] webView select error (canceled), $conflictProviderType logout"
        LoggerImpl.w(AuthV4.TAG, resultMessage)
        // The logout result is only logged; whatever it is, sign-in finishes as canceled with
        // AuthV4CancelDialog and no player info.
        val signInResult = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, resultMessage)
        AuthV4Impl.onSignInFinish(signInResult, null, fApiName, listener)
    }
}
