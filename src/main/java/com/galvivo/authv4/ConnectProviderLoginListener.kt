/*
 * Provider login callback for connect: it logs the login result, then calls
 * AuthV4Impl.internalConnect with the stored player, provider, API name and listener, whether the
 * login succeeded or failed.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

internal class ConnectProviderLoginListener(
        private val localPlayerInfo: AuthV4.PlayerInfo,
        private val provider: AuthV4ProviderAdapter,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4ConnectListener) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        // 구글은 레거시 지원을 위해 결과와 상관없이 connect 진행

        LoggerImpl.d("[AuthV4] connect - Google Legacy Support : $result")

        // The login result itself is not passed in, so internalConnect gets the same arguments
        // after a failed login as after a successful one.
        AuthV4Impl.internalConnect(
                localPlayerInfo,
                provider,
                fApiName,
                listener
        )
    }
}
