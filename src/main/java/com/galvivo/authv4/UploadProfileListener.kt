/*
 * Uploads the provider's profile once the provider profile fetch returns. When the provider is
 * logged in, the profile image and name, empty strings if null, go to the profile API and the
 * callback gets the upload result; otherwise the fetch result is passed to the callback unchanged,
 * with a warning.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

class UploadProfileListener(
    private val provider: AuthV4ProviderAdapter,
    private val playerInfo: AuthV4.PlayerInfo,
    private val callback: (ResultAPI) -> Unit
) : AuthV4ProviderAdapter.ProviderGetProfileListener {
    override fun onProviderGetProfileListener(result: ResultAPI) {
        if (provider.isLogIn) {
            AuthV4Network.ProfileApi.upload(playerInfo,
                provider.idpType.value,
                provider.userProfileImage ?: "",
                provider.userName ?: "",
                UploadProfileCallback(provider, callback))
        } else {
            LoggerImpl.w("[${provider.idpType}] uploadProfile ignored: $result")
            callback.invoke(result)
        }
    }
}
