/*
 * Completes sign-out once the provider logout responds: it clears the in-progress sign flag and
 * reports a newly constructed default ResultAPI, ignoring the provider's own result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class SignOutProviderListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignOutListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onSignOutFinish(ResultAPI(), fApiName, listener)
    }
}
