/*
 * Handles the outcome of a provider login started for a connect request. On success it calls
 * internalConnect. When legacy Google support is configured and the provider is Google, it first
 * runs a Google Play Games login. On failure it clears the in-progress sign flag and reports the
 * error through onConnectFinish with no player info.
 */
package com.galvivo.authv4

import com.galvivo.core.Configuration
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl.internalConnect
import com.galvivo.authv4.AuthV4Impl.isInProgressSign
import com.galvivo.authv4.AuthV4Impl.onConnectFinish
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class ConnectLoginListener(private val providerType: AuthV4.ProviderType,
                                  private val localPlayerInfo: AuthV4.PlayerInfo,
                                  private val provider:AuthV4ProviderAdapter,
                                  private val fApiName:String,
                                  private val listener: AuthV4.AuthV4ConnectListener) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        if(result.isSuccess) {
            if (Configuration.googleLegacySupport && providerType == AuthV4.ProviderType.GOOGLE) {
                AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.GOOGLE_PLAY_GAMES)
                    ?.run {
                        this.login(object : AuthV4ProviderAdapter.ProviderLoginListener {
                            override fun onProviderLoginListener(result: ResultAPI) {
                                // The inner login result is ignored, so connect proceeds whether
                                // the Play Games login succeeded or failed.
                                internalConnect(localPlayerInfo, provider,fApiName,listener)
                            }
                        })
                    } ?: run {
                    // No Play Games adapter instance is available, so connect proceeds without
                    // that extra login.
                    internalConnect(localPlayerInfo, provider,fApiName,listener)
                }
            } else {
                internalConnect(localPlayerInfo, provider,fApiName,listener)
            }
        }else{
            isInProgressSign = false;
            val resultApi = ResultAPI(result.errorCode,result.code,result.message)
            onConnectFinish(resultApi, null,fApiName, listener);
        }
    }
}
