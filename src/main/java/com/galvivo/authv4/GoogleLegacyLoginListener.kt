/*
 * Continues a Google sign-in after the legacy Play Games login returns: the Play Games result is
 * only logged, and gamer id processing runs whether that login succeeded or failed.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

class GoogleLegacyLoginListener(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        LoggerImpl.d("[AuthV4] connect - Google Legacy Support : $result")
        AuthV4Impl.processGamerId(provider, fApiName, listener)
    }
}
