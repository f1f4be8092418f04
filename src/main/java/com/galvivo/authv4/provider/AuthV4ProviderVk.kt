/*
 * Adapts a dynamically loaded VK module to the AuthV4 provider interface as a singleton. The
 * module is looked up once and cached. Login requires that module plus a non-blank VK client id.
 * It then asks the module to sign in from the most recent activity and copies the returned user
 * into the shared provider state: token, ids, name, avatar and isLogIn. Logout only clears local
 * state, and friend lists are always reported as unsupported.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderVk
import com.galvivo.module.interfaces.authv4.provider.ProviderVk.VkUser

object AuthV4ProviderVk : AuthV4ProviderAdapter(AuthV4.ProviderType.VK) {

    @get:JvmName("cachedProviderVk") // getProviderVk() below has the getter's JVM name
    private val providerVk: ProviderVk? by lazy {
        val vkModule = getProviderVkModule()
        vkModule
    }

    private fun getProviderVkModule(): ProviderVk? {
        // Returns null both when nothing is registered under this name and when the registered
        // object does not implement ProviderVk.
        val vk = HiveModuleManager.getHiveModule(ProviderVk::class.java.name) as? ProviderVk
        return vk
    }

    private fun getProviderVk(): ProviderVk? = providerVk

    override fun isProvisionalKey(): Boolean {
        val vk = getProviderVk()
        // With no module, the safe call yields null and isNullOrBlank is true, so this returns
        // false; a client id of "  " also returns false.
        if (!vk?.vkClientId.isNullOrBlank())
            return true
        return false
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderVk] VK Login")
        // Checks run in a fixed order (module, then key, then activity), so a missing module
        // reports -13 even if the key is also absent; these early failures call the listener
        // directly on the calling thread.
        getProviderVk() ?: run {
            LoggerImpl.w("[AuthV4ProviderVk] login - VK does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "VK does not exist."
                )
            )
            return
        }

        if (!isProvisionalKey()) {
            LoggerImpl.w("[AuthV4ProviderVk] login - Provisional key does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }

        val activity: Activity = HiveActivity.getRecentActivity() ?: return listener.onProviderLoginListener(ResultAPI(ResultAPI.Code.AuthV4ProviderLoginError, "no activity to sign in from"))
        // A null user means failure, and errorMessage from the module is passed through unchanged
        // and may be null; any earlier login state is left in place.
        getProviderVk()?.login(activity) { user: VkUser?, errorMessage: String? ->
            user?.let {
                LoggerImpl.d("[AuthV4ProviderVk] Login success.\n    $it\n")
                // The id token is what gets kept as userToken, and the app id recorded is the same
                // client id that isProvisionalKey checked.
                userToken = it.idToken
                myProviderInfo.providerAppId = getProviderVk()?.vkClientId
                myProviderInfo.providerUserId = it.id
                userName = it.name
                userProfileImage = it.avatar
                isLogIn = true

                toMainThread(ResultAPI(), listener)
            } ?: run {
                LoggerImpl.d("[Provider VK] Login, fail to receive accessToken.")
                toMainThread(
                    ResultAPI(
                        -6,
                        ResultAPI.Code.AuthV4ProviderLoginCancel,
                        errorMessage
                    ), listener
                )
            }
        } ?: run {
            // Reached when the safe call on the cached module yields null, reporting the same
            // missing-library result as the first check.
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "VK does not exist."
                )
            )
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider VK] Logout")
        // Only local state is cleared and the VK module is not called; providerAppId and
        // userProfileImage keep their values.
        userToken = null
        myProviderInfo.providerUserId = ""
        userName = null
        isLogIn = false

        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider VK] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // The removal flag is ignored, so both overloads behave the same.
        logout(logoutListener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider VK] GetFriends - not supported provider.")
        // Always fails with -2 and a null friend list, delivered later through mainThreadHandler.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[Provider VK] GetFriends - not supported provider."
                ), null
            )
        }
    }
}
