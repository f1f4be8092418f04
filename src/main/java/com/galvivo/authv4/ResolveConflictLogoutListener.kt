/*
 * Completes conflict resolution after the conflicting provider has logged out. It clears the
 * stored conflict player info and custom sign-in key, and marks sign-in as no longer in progress.
 * It then reports success to the caller on the main thread.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl

internal class ResolveConflictLogoutListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ResolveConflictListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")
        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.recentCustomSignInAuthKey = null
        AuthV4Impl.isInProgressSign = false
        val msg = "[resolveConflict] $conflictProviderType Success"
        LoggerImpl.w(AuthV4.TAG, msg)
        // Success is reported whatever the logout result was; that result is only logged.
        val newResult = ResultAPI(
            ResultAPI.SUCCESS,
            ResultAPI.Code.Success,
            msg
        )
        Android.runOnMainThread {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$newResult")
            listener.onAuthV4ResolveConflict(newResult)
        }
    }
}
