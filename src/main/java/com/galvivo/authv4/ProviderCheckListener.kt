/*
 * Provider login callback for a provider check: whatever the login outcome, it ends the check
 * through AuthV4Impl.onCheckProviderFinish with the provider's myProviderInfo, the API name and
 * the listener. On failure only the code is swapped and the login message is kept.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class ProviderCheckListener(
        private val provider: AuthV4ProviderAdapter,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4CheckProviderListener) : AuthV4ProviderAdapter.ProviderLoginListener{
    override fun onProviderLoginListener(result: ResultAPI) {

        if (result.isFailure) {
            // 실패해도 프로바이더 체크는 진행함. 결과 코드는 AuthV4ResponseFailCheckProvider 로 전달.
            AuthV4Impl.onCheckProviderFinish(
                    ResultAPI(ResultAPI.Code.AuthV4ResponseFailCheckProvider, result.message),
                    provider.myProviderInfo,
                    fApiName,
                    listener
            )
        } else {
            // On success the login result itself is forwarded unchanged.
            AuthV4Impl.onCheckProviderFinish(
                    result,
                    provider.myProviderInfo,
                    fApiName,
                    listener
            )
        }

    }

}
