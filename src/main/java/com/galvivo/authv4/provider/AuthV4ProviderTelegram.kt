/*
 * Connects the optional Telegram module, looked up once by class name, to the provider interface
 * for the TELEGRAM type. Login is allowed only when the module exists and reports a non-blank bot
 * id, which is what isProvisionalKey checks. The module's callback then supplies id, name, hash
 * and an error text. A reply with both id and hash stores id as providerUserId, name as userName
 * and hash as userToken. Anything else is reported as a cancel that carries the module's error
 * text, and friends are always refused with -2.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderTelegram

internal object AuthV4ProviderTelegram : AuthV4ProviderAdapter(AuthV4.ProviderType.TELEGRAM) {
    private val providerTelegram by lazy {
        HiveModuleManager.getHiveModule(ProviderTelegram::class.java.name)
            as? ProviderTelegram
    }

    override fun getFriends(listener: ProviderFriendsListener) {

        val message = "[AuthV4Telegram] GetFriends - not supported provider."
        LoggerImpl.w(AuthV4.TAG , message)
        mainThreadHandler.post {
            val result = ResultAPI(
                -2,
                ResultAPI.Code.AuthV4NotSupportedProviderType,
                message
            )
            listener.onProviderFriendsListener(result, null)
        }
    }

    override fun isProvisionalKey(): Boolean {
        // False both when the module is missing and when its bot id is null or blank. For example,
        // a bot id of "   " gives false.
        return providerTelegram?.getTelegramBotId()?.isNotBlank() ?: false
    }

    override fun login(listener: ProviderLoginListener) {

        LoggerImpl.d("[AuthV4Telegram] Telegram Login")

        if (providerTelegram == null) {
            LoggerImpl.w("[AuthV4Telegram] login - Telegram does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "Telegram does not exist."
                )
            )
            return
        }
        if (isProvisionalKey() == false) {
            LoggerImpl.w("[AuthV4Telegram] login - Provisional key does not exist.")
            val result = ResultAPI(
                -1,
                ResultAPI.Code.AuthV4ProviderMissingKey,
                "Provisional key does not exist"
            )
            // Unlike the cancel path, this failure calls the listener directly on the caller's
            // thread instead of going through toMainThread.
            listener.onProviderLoginListener(result)
            return
        }

        providerTelegram?.login(HiveActivity.getRecentActivity()) { id, name, hash, error ->
            if (
                id.isNullOrBlank() ||
                hash.isNullOrBlank()
            ) {
                // On this path the previous id, token, name and login flag are left untouched.
                LoggerImpl.d("[AuthV4Telegram] Login, fail to receive data.")
                toMainThread(ResultAPI(
                    -6,
                    ResultAPI.Code.AuthV4ProviderLoginCancel,
                    error
                ), listener)
            } else {
                LoggerImpl.d("[AuthV4Telegram] Login success.\n    id: $id\n    name: $name\n")
                myProviderInfo.providerUserId = id
                // name is not checked, so it is stored as given even if it is blank.
                userName = name

                userToken = hash

                isLogIn = true
                toMainThread(ResultAPI(), listener)
            }
        } ?: run {
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "Telegram does not exist."
                )
            )
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG , "[AuthV4Telegram] Logout")
        // userCode, userName and userToken are reset here along with the provider user id.
        userCode = null
        userToken = null
        myProviderInfo.providerUserId = ""
        userName = null
        isLogIn = false

        // State is cleared at once, and the listener hears about it only after the posted task
        // runs and hands the result to toMainThread.
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG , "[AuthV4Telegram] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun logout(
        logoutListener: ProviderLogoutListener,
        removeProviderAlso: Boolean
    ) {
        logout(logoutListener)
    }
}
