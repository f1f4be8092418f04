package com.galvivo.authv4.provider

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse

/**
 * Weverse sign-in provider backed by an optional ProviderWeverse module, allowing one pending
 * login at a time.
 */
object AuthV4ProviderWeverse : AuthV4ProviderAdapter(AuthV4.ProviderType.WEVERSE) {

    /**
     * Resolved once on first use. by lazy caches a null result too, so a missing module is never
     * looked up again.
     */
    private val weverseDelegate: ProviderWeverse? by lazy {
        val weverseDelegate = getWeverseModule()
        weverseDelegate
    }

    private fun getWeverseModule(): ProviderWeverse? {
        val weverseDelegate: ProviderWeverse =
            HiveModuleManager.getHiveModule(ProviderWeverse::class.java.name) as? ProviderWeverse
                ?: return null
        return weverseDelegate
    }

    private fun getWeverse(): ProviderWeverse? = weverseDelegate

    /**
     * True only when the module exists and its client ID is non-blank.
     */
    override fun isProvisionalKey(): Boolean {
        val weverse = getWeverse()
        if (!weverse?.weverseClientId.isNullOrBlank())
            return true
        return false
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i("[AuthV4ProviderWeverse] Weverse Login")

        // A missing module is reported synchronously on the caller's thread, while a missing key
        // below goes through toMainThread.
        getWeverse() ?: run {
            LoggerImpl.w("[AuthV4ProviderWeverse] login - Weverse does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "Weverse does not exist."
                )
            )
            return
        }

        if (isProvisionalKey() == false) {
            val err: ResultAPI = ResultAPI(
                -1,
                ResultAPI.Code.AuthV4ProviderMissingKey,
                "Provisional key does not exist"
            )

            toMainThread(err, listener);
            return;
        }

        // Only one login may be pending. A second call made before the module's callback arrives
        // fails with -3 and does not start another login.
        if (isLoginProgress == true) {
            LoggerImpl.w("[AuthV4ProviderWeverse] login in progress")

            val err: ResultAPI = ResultAPI(
                -3,
                ResultAPI.Code.AuthV4WeverseInProgressLoginLogout,
                "[AuthV4ProviderWeverse] login in progress"
            )
            toMainThread(err, listener);
            return
        }

        // Set only after every check has passed, so the early returns above never leave the flag
        // set.
        isLoginProgress = true

        var activity: Activity? = HiveActivity.getRecentActivity()
        // The flag is cleared first in the callback, before any listener call, so a retry started
        // from the listener is not rejected as in progress.
        getWeverse()?.login(activity) { accountId, accessToken, errorMessage ->
            isLoginProgress = false

            // Both the account ID and the token must be non-blank. Otherwise any earlier user ID,
            // token and login state are wiped and the result is a cancel (-6).
            if (accountId.isNullOrBlank() || accessToken.isNullOrBlank()) {
                myProviderInfo.providerUserId = ""
                userToken = null
                isLogIn = false

                toMainThread(
                    ResultAPI(
                        -6,
                        ResultAPI.Code.AuthV4WeverseLoginCancel,
                        errorMessage
                    ), listener
                )
            } else {
                myProviderInfo.providerUserId = accountId
                userToken = accessToken
                isLogIn = true

                toMainThread(ResultAPI(), listener)
            }
        } ?: run {
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "Weverse does not exist."
                )
            )
        }
    }

    /**
     * Asks the module to log out when it exists, then clears local state whether or not it does.
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i("[AuthV4ProviderWeverse] Weverse Logout")

        getWeverse()?.logout()

        myProviderInfo.providerUserId = ""
        userToken = null
        isLogIn = false

        toMainThread(ResultAPI(), listener)
    }

    /**
     * bRemoveProviderAlso has no effect here.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4ProviderWeverse] getFriends() - not supported.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4WeverseNotSupported,
                    "[AuthV4ProviderWeverse] getFriends() - not supported."
                ), null
            )
        }
    }

    /**
     * The listener may be null, in which case the posted result is dropped.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w("[AuthV4ProviderWeverse] getProfile() - not supported.")
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4WeverseNotSupported,
                    "[AuthV4ProviderWeverse] getProfile() - not supported."
                )
            )
        }
    }

    private var isLoginProgress: Boolean = false
}
