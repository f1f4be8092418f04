/*
 * Connects a Xiaomi sign-in module, looked up at runtime through HiveModuleManager, to the AuthV4
 * provider adapter for the XIAOMI provider type. login and logout call that module with the most
 * recent activity and copy its callback values into the adapter's shared state (userToken,
 * providerUserId, userName, isLogIn). Results go back to the listener, mostly through
 * toMainThread, and friend lists are never supported. Without the module, login fails with a
 * library-missing result, while logout still clears the state and reports success.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi

/**
 * A single shared instance, so the login state it sets stays in place across calls until a logout
 * clears it.
 */
internal object AuthV4ProviderXiaomi : AuthV4ProviderAdapter(AuthV4.ProviderType.XIAOMI) {
    /**
     * Builds the fixed -2 AuthV4NotSupportedProviderType result with no friend list; getFriends
     * posts this call instead of running it inline.
     */
    private fun notifyFriendsNotSupported(listener: ProviderFriendsListener) {
        val err = "[AuthV4ProviderXiaomi] GetFriends - not supported provider."
        listener.onProviderFriendsListener(
            ResultAPI(
            -2,
            ResultAPI.Code.AuthV4NotSupportedProviderType,
            err), null)
    }

    /**
     * The lookup runs once, on first use, and its result is kept for the object's lifetime,
     * including a null result.
     */
    private val providerXiaomi: ProviderXiaomi? by lazy {
        findProviderXiaomi()
    }

    private fun findProviderXiaomi() : ProviderXiaomi? {
        val module = HiveModuleManager.getHiveModule(ProviderXiaomi::class.java.name)
        // The safe cast turns a missing module, or one of another type, into null instead of
        // throwing.
        return module as? ProviderXiaomi?
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        val err = "[AuthV4ProviderXiaomi] GetFriends - not supported provider."
        LoggerImpl.w(AuthV4.TAG, err)
        mainThreadHandler.post { notifyFriendsNotSupported(listener) }
    }

    override fun isProvisionalKey(): Boolean {
        return true
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderXiaomi] Xiaomi Login")
        // A missing module is reported directly on the calling thread with -13
        // CommonLibraryMissing, before any activity is fetched.
        if (providerXiaomi == null) {
            LoggerImpl.w("[AuthV4ProviderXiaomi] login - Xiaomi does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Xiaomi does not exist."))
            return
        }

        if(isProvisionalKey()) {
            providerXiaomi?.also { bestObj ->
                val activity = HiveActivity.getRecentActivity()
                bestObj.login(activity) { isSuccess, errorCode, errorMsg, deviceId, nickname, accessToken ->
                    if (isSuccess && !deviceId.isNullOrBlank() && !accessToken.isNullOrBlank()) {
                        LoggerImpl.d("[AuthV4ProviderXiaomi] Login success.\n" +
                                "    userId: ${deviceId}\n" +
                                "    nickname: ${nickname}\n")
                        // The deviceId becomes the provider user id and the access token becomes
                        // userToken; these are the values later adapter calls see.
                        userToken = accessToken
                        myProviderInfo.providerUserId = deviceId
                        userName = nickname
                        isLogIn = true
                        toMainThread(
                            ResultAPI(), listener)
                    } else {
                        // Every failure is mapped to -6 AuthV4ProviderLoginCancel, with a message
                        // of the form "msg(code)", for example an error message "timeout" with
                        // code 3 gives "timeout(3)".
                        LoggerImpl.d("[AuthV4ProviderXiaomi] Login failed to receive accessToken.($errorMsg[$errorCode])")
                        toMainThread(
                            ResultAPI(
                                -6,
                                ResultAPI.Code.AuthV4ProviderLoginCancel,
                                "${errorMsg}($errorCode)"),
                            listener)
                    }
                }
            } ?: run {
                listener.onProviderLoginListener(
                    ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "ProviderXiaomi does not exist."))
            }
        } else {
            val err = "[AuthV4ProviderXiaomi] login - Provisional key does not exist."
            LoggerImpl.w(err)
            listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"))
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4ProviderXiaomi] Logout")
        providerXiaomi?.also { bestObj ->
            val activity = HiveActivity.getRecentActivity()
            // The shared state is cleared whatever isSuccess is, and the listener always gets a
            // default ResultAPI, so the module's outcome reaches only the log.
            bestObj.logout(
                activity
            ) { isSuccess, errorCode, errorMsg ->
                userToken = null
                myProviderInfo.providerUserId = ""
                userName = null
                isLogIn = false
                mainThreadHandler.post {
                    LoggerImpl.d(AuthV4.TAG, "[AuthV4ProviderXiaomi] logout $isSuccess. $errorMsg($errorCode)")
                    toMainThread(ResultAPI(), listener)
                }
            }
        } ?: run {
            // Without the module there is nothing to sign out of, so only the local state is
            // cleared and success is reported.
            LoggerImpl.w("[AuthV4ProviderXiaomi] logout - Xiaomi does not exist.")
            userToken = null
            myProviderInfo.providerUserId = ""
            userName = null
            isLogIn = false
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // The bRemoveProviderAlso flag is ignored, and both overloads behave the same.
        logout(logoutListener)
    }
}
