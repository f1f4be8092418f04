/*
 * Handles a webview scheme cancel: once the conflicting provider logs out, the recent conflict
 * state is cleared and sign-in finishes as canceled.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

class ConflictProviderLogoutSchemeListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
) : AuthV4ProviderAdapter.ProviderLogoutListener {

    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout")
        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.recentCustomSignInAuthKey = null
        val message = "[selectLogin] webView scheme canceled"
        LoggerImpl.w(AuthV4.TAG, message)
        // Built regardless of the logout result, which is only logged, and passed to
        // onSignInFinish with no player info.
        val messageApi = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, message
        )
        AuthV4Impl.onSignInFinish(messageApi, null, fApiName, listener)
    }
}
