/*
 * Connects the optional Steam module, looked up once by class name, to the provider interface for
 * the STEAM type. A login passes three guards before the module is asked to sign in with the
 * recent activity: the module must be present, the provisional key must hold, and no login may
 * already be pending. The module's callback then either stores the Steam user id and auth token as
 * providerUserId and userToken, or clears them. Logout only resets that local state and never
 * calls the module. Friends and profile requests are always refused with -2 through a posted task.
 */
package com.galvivo.authv4.provider

import com.galvivo.ResultAPI
import com.galvivo.HiveActivity
import com.galvivo.AuthV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderSteam

internal object AuthV4ProviderSteam : AuthV4ProviderAdapter(AuthV4.ProviderType.STEAM) {

    /**
     * Cached by lazy, so a failed lookup or a wrong type leaves it null for the object's lifetime.
     */
    private val steam by lazy {
        HiveModuleManager.getHiveModule(ProviderSteam::class.java.name) as? ProviderSteam
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        val message = "[AuthV4ProviderSteam] getFriends() - not supported."
        LoggerImpl.w(message)
        mainThreadHandler.post {
            val resultApi =ResultAPI(
                -2,
                ResultAPI.Code.AuthV4NotSupportedProviderType,
                message
            )
            listener.onProviderFriendsListener(resultApi, null)
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        val message = "[AuthV4ProviderSteam] getProfile() - not supported."
        LoggerImpl.w(message)
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    message
                )
            )
        }
    }

    override fun isProvisionalKey(): Boolean {
        return true
    }

    /**
     * Set just before the module login and cleared first thing in its callback. While it is true,
     * any further login is answered with -3 AuthV4InProgress instead of starting a second sign-in.
     */
    private var isLoginProgress = false

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i("[AuthV4ProviderSteam] Steam Login")

        if (steam == null) {
            LoggerImpl.w("[AuthV4ProviderSteam] login - Steam does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "Steam does not exist."
                )
            )
            return
        }

        if (isProvisionalKey() == false) {
            val result = ResultAPI(
                -1,
                ResultAPI.Code.AuthV4ProviderMissingKey,
                "Provisional key does not exist"
            )
            toMainThread(result, listener)
            return
        }

        if (isLoginProgress) {
            LoggerImpl.w("[AuthV4ProviderSteam] login in progress")
            toMainThread(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthV4InProgress,
                    "[AuthV4ProviderSteam] login in progress"
                ), listener
            )
            return
        }

        isLoginProgress = true
        steam?.login(HiveActivity.getRecentActivity()) { steamAuthToken, steamUserId ->

            isLoginProgress = false
            // A reply missing either value counts as a cancel (-6) and wipes the id, token and
            // login flag. A failed retry therefore also drops an earlier successful Steam login.
            if (
                steamAuthToken.isNullOrBlank() ||
                steamUserId.isNullOrBlank()
            ) {
                myProviderInfo.providerUserId = ""
                userToken = null
                isLogIn = false

                toMainThread(ResultAPI(
                    -6,
                    ResultAPI.Code.AuthV4ProviderLoginCancel
                ), listener)
            } else {
                myProviderInfo.providerUserId = steamUserId
                userToken = steamAuthToken
                isLogIn = true
                toMainThread(ResultAPI(), listener)
            }
        } ?: run {
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "Steam does not exist."
                )
            )
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i("[AuthV4ProviderSteam] Steam Logout")
        // The Steam module is not told. Only local state is reset, and the success result goes
        // straight to toMainThread without a posted task.
        myProviderInfo.providerUserId = ""
        userToken = null
        isLogIn = false
        toMainThread(ResultAPI(), listener)
    }

    override fun logout(
        logoutListener: ProviderLogoutListener,
        removeProviderAlso: Boolean
    ) {
        logout(logoutListener)
    }
}
