/*
 * Registers Twitter as a provider type that reads and changes no state. Its login, one-argument
 * logout, friends and profile calls each log a warning and report NOT_SUPPORTED with
 * AuthV4NotSupportedProviderType on the main thread.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal object AuthV4ProviderTwitter : AuthV4ProviderAdapter(AuthV4.ProviderType.TWITTER) {

    /**
     * The body is empty, so this overload touches neither the listener nor any state.
     */
    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {}

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.w(AuthV4.TAG, "[Login] Twitter is not supported provider.")
        toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Login] Twitter is not supported provider."), listener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Logout] Twitter is not supported provider.")
        toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Logout] Twitter is not supported provider."), listener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] Twitter is not supported provider.")
        // The friends result carries a null list.
        mainThreadHandler.post { listener.onProviderFriendsListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[getFriends] Twitter is not supported provider."), null) }
    }

    override fun getProfile() {
        getProfile(null)
    }

    /**
     * The no-argument overload passes null here, so in that case only the warning is logged.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[getProfile] Twitter is not supported provider.")
        mainThreadHandler.post {
            if (listener != null)
                listener.onProviderGetProfileListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[getProfile] Twitter is not supported provider."))
        }
    }

    override fun isProvisionalKey() = true
}
