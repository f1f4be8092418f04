/*
 * Gives a Weibo provider that refuses every login, logout, profile and friends request. Each of
 * these operations logs a warning and hands the listener a ResultAPI carrying NOT_SUPPORTED and
 * AuthV4NotSupportedProviderType on the main thread. Login and logout deliver through
 * AuthV4ProviderAdapter.toMainThread, while getProfile and getFriends post straight to
 * mainThreadHandler. The object keeps no state, so calls may come in any order.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

object AuthV4ProviderWeibo : AuthV4ProviderAdapter(AuthV4.ProviderType.WEIBO) {

    override fun isProvisionalKey(): Boolean {
        return true
    }

    override fun getProfile() {
        // Passes a null listener, so this call only logs the warning and delivers no result.
        getProfile(null)
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.w(AuthV4.TAG, "[Login] Weibo is not supported provider.")

        AuthV4ProviderAdapter.toMainThread(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4NotSupportedProviderType,
                "[Login] Weibo is not supported provider."
            ), listener
        )
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Logout] Weibo is not supported provider.")

        AuthV4ProviderAdapter.toMainThread(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4NotSupportedProviderType,
                "[Logout] Weibo is not supported provider."
            ), listener
        )
    }

    override fun logout(logoutLstener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // bRemoveProviderAlso is ignored; either value yields the same not-supported result as the
        // one-argument logout.
        logout(logoutLstener)
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[getProfile] Weibo is not supported provider.")

        // With a null listener nothing is posted to the main thread.
        listener?.let {
            mainThreadHandler.post {
                listener.onProviderGetProfileListener(
                    ResultAPI(
                        ResultAPI.NOT_SUPPORTED,
                        ResultAPI.Code.AuthV4NotSupportedProviderType,
                        "[getProfile] Weibo is not supported provider."
                    )
                )
            }
        }
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] Weibo is not supported provider.")

        mainThreadHandler.post {
            // The friends argument is null because no list is ever fetched.
            listener.onProviderFriendsListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[getFriends] Weibo is not supported provider."
                ), null
            )
        }
    }
}
