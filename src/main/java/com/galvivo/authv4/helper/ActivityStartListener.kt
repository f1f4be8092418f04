package com.galvivo.authv4.helper

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.provider.AuthV4ProviderGoogle
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleSignIn
import com.galvivo.ui.OnActivityLifecycle

class ActivityStartListener : OnActivityLifecycle() {

    override fun onStart(activity: Activity) {
        super.onStart(activity)

        val player = AuthV4HelperLegacy.currentPlayer()
        val uid = player?.providerInfoData?.get(AuthV4.ProviderType.GOOGLE)?.providerUserId
        val checkRequireProvider = uid?.isNotBlank() == true
        // The check runs only when a check-provider listener is registered, Google is logged in,
        // and the current player has a non-blank Google user id.
        if (AuthV4Impl.checkProviderListener != null && AuthV4ProviderGoogle.isLogIn && checkRequireProvider) {
            val googleSignIn = HiveModuleManager.getHiveModule<GoogleSignIn>()
            // A silent sign-in reads the Google account now on the device. A change is reported
            // only when its openId differs from a non-blank stored Google user id.
            googleSignIn?.silentSignIn { result, errorMsg, account ->
                val openId = account?.getOpenId()
                if (result && openId != null
                    && AuthV4ProviderGoogle.userId?.isNotBlank() == true
                ) {
                    if (AuthV4ProviderGoogle.userId != openId) {
                        LoggerImpl.d("[AuthV4GoogleSignIn] notifyChangedProviderInfo()")

                        AuthV4Impl.checkProviderListener?.onDeviceProviderInfo(
                            ResultAPI(),
                            AuthV4.ProviderInfo(
                                AuthV4.ProviderType.GOOGLE,
                                openId,
                                googleSignIn.getGoogleAppId()
                            )
                        )
                    }
                } else {
                    // A failed sign-in, a missing openId or a blank stored id only logs a warning.
                    LoggerImpl.w("[AuthV4GoogleSignIn] checkProvider failed. : $errorMsg")
                }
            } ?: LoggerImpl.w("[AuthV4GoogleSignIn] googleSignIn is null.")
        }
    }
}
