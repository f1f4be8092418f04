/*
 * Answers login, logout, profile and friends requests for the Apple provider type with
 * NOT_SUPPORTED and AuthV4NotSupportedProviderType, logging a warning and posting the result to
 * the main thread. As an object, it registers itself in the adapter registry the first time it is
 * referenced.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4.ProviderType.APPLE
import com.galvivo.AuthV4.TAG
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.AuthV4NotSupportedProviderType
import com.galvivo.ResultAPI.NOT_SUPPORTED
import com.galvivo.logger.LoggerImpl

object AuthV4ProviderApple : AuthV4ProviderAdapter(APPLE) {
    override fun isProvisionalKey(): Boolean = true
    /**
     * No service is contacted; the failure is delivered asynchronously through the shared
     * main-thread helper.
     */
    override fun login(listener: ProviderLoginListener) {
        val message = "[Login] Apple is not supported provider."
        LoggerImpl.w(TAG, message)
        toMainThread(ResultAPI(NOT_SUPPORTED, AuthV4NotSupportedProviderType, message), listener)
    }
    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {}
    override fun logout(listener: ProviderLogoutListener) {
        val message = "[Logout] Apple is not supported provider."
        LoggerImpl.w(TAG, message)
        toMainThread(ResultAPI(NOT_SUPPORTED, AuthV4NotSupportedProviderType, message), listener)
    }
    /**
     * Replaces the base profile check, so the result is NOT_SUPPORTED whatever userProfileImage
     * holds; with a null listener only the log line remains.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        val message = "[getProfile] Apple is not supported provider."
        LoggerImpl.w(TAG, message)
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(NOT_SUPPORTED, AuthV4NotSupportedProviderType, message)
            )
        }
    }

    override fun getProfile() = getProfile(null)

    /**
     * The friend id list passed with the failure is always null.
     */
    override fun getFriends(listener: ProviderFriendsListener) {
        val message = "[getFriends] Apple is not supported provider."
        LoggerImpl.w(TAG, message)
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(NOT_SUPPORTED, AuthV4NotSupportedProviderType, message),
                null
            )
        }
    }
}
