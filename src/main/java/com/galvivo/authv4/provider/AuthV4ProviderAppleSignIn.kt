/*
 * Signs a user in with Apple through an optional module, then trades the authorization code it
 * returns for a user id and token from the server. The login checks run in a fixed order: module
 * present, service id configured, existing session reusable, then module login. A successful
 * exchange writes userToken, userCode, isLogIn and myProviderInfo.providerUserId, all inherited
 * from the adapter, and logout clears the same state without calling the module. Profile and
 * friends requests always answer with -2 AuthV4NotSupportedProviderType.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn

object AuthV4ProviderAppleSignIn : AuthV4ProviderAdapter(AuthV4.ProviderType.SIGNIN_APPLE) {

    /**
     * Looked up once, on first access; Kotlin's lazy also caches a null result, so a module that
     * is missing then stays null for the life of this object.
     */
    private val signInApple: ProviderAppleSignIn? by lazy { findSignInApple() }

    /**
     * False when the module is missing or its service id is null or blank, so login cannot go on
     * without a configured service id.
     */
    override fun isProvisionalKey(): Boolean {
        return this.signInApple?.appleSignInServiceId?.isNotBlank()
            ?: false
    }

    override fun login(loginListener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderSignInApple] SignInApple Login")
        signInApple?.let { signInApple ->
            if (!isProvisionalKey()) {
                LoggerImpl.w("[AuthV4ProviderSignInApple] login - Provisional key does not exist.")
                loginListener.onProviderLoginListener(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.AuthV4ProviderMissingKey,
                        "Provisional key does not exist"

                    )
                )
                // This leaves only the let lambda, which yields Unit, a non-null value, so the ?:
                // run branch below is not taken.
                return@let
            }
            // A session is reused only when the token is non-null, non-blank and isLogIn is true;
            // Apple is not contacted again in that case.
            if (userToken != null && isLogIn && !userToken!!.isBlank()) {
                LoggerImpl.d("[AuthV4ProviderSignInApple] login userToken exist.")
                toMainThread(ResultAPI(), loginListener)
                return@let
            }

            // A null or blank code counts as a cancel and yields -6 AuthV4AppleCancel with the
            // module's own error message, which may be null.
            signInApple.login(HiveActivity.getRecentActivity()) { authCode, errorMessage ->
                 if (authCode != null && authCode.isNotBlank()) {
                     // The redirect uri configured in the module is sent with the code for the
                     // token exchange.
                     this@AuthV4ProviderAppleSignIn.getTokenWithAuthCode(idpType, authCode, signInApple.appleSignInUrlDefinedRedirectUri) {
                         deliverLoginResult(loginListener, it)
                     }
                 } else {
                     LoggerImpl.d("[Provider SignInApple] Login, fail to receive auth code")
                     toMainThread(
                         ResultAPI(
                             -6,
                             ResultAPI.Code.AuthV4AppleCancel,
                             errorMessage
                         ),
                         loginListener
                     )
                 }
            }

        } ?: run {
            LoggerImpl.w("[AuthV4ProviderSignInApple] login - SignInApple does not exist.")
            loginListener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing,"SignInApple does not exist."))
        }
    }

    /**
     * Sign-out is purely local: the module is not called, and the token, user id and flag are
     * reset before the listener is posted.
     */
    override fun logout(logoutListener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] Logout")
        userToken = null
        myProviderInfo.apply {
            providerUserId = ""
        }
        isLogIn = false
        mainThreadHandler.post { notifyLogoutSuccess(logoutListener) }
    }

    /**
     * The removal flag is ignored here, so both overloads behave the same.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) =
        logout(logoutListener)

    override fun getProfile() {
        getProfile(null)
    }

    /**
     * A null listener is accepted; the post still happens, but nothing is notified.
     */
    override fun getProfile(getProfileListener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetProfile - not supported provider.")
        mainThreadHandler.post { notifyProfileNotSupported(getProfileListener) }
    }

    override fun getFriends(friendsListener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetFriends - not supported provider.")
        mainThreadHandler.post { notifyFriendsNotSupported(friendsListener) }
    }

    private fun notifyLogoutSuccess(logoutListener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider SignInApple] logout success.")
        toMainThread(ResultAPI(), logoutListener)
    }

    private fun deliverLoginResult(loginListener: ProviderLoginListener, resultAPI: ResultAPI) {
        LoggerImpl.d("[Provider SignInApple] Login, receive auth code")
        toMainThread(resultAPI, loginListener)
    }

    private fun notifyProfileNotSupported(getProfileListener: ProviderGetProfileListener?) {
        getProfileListener?.onProviderGetProfileListener(ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Provider SignInApple] GetProfile - not supported provider."))
    }

    private fun notifyFriendsNotSupported(friendsListener: ProviderFriendsListener) {
        friendsListener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Provider SignInApple] GetFriends - not supported provider."), null)
    }

    /**
     * Adapter state changes only when the call succeeds and both userId and token are non-blank.
     * Both failure branches report -8 AuthV4InvalidResponseData and leave earlier values in place.
     * For example, a success with an empty token goes to the inner else and stores nothing.
     */
    private fun getTokenWithAuthCode(
        idpType: AuthV4.ProviderType, code: String,
        redirectUri: String,
        result: (ResultAPI) -> Unit
    ) {
        LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode")
        AuthV4Network.getAuthIdpToken(
            idpType,
            code,
            redirectUri
        ) { resultAPI, userId, token ->
            if (resultAPI.isSuccess) {
                if (userId.isNotBlank() && token.isNotBlank()) {
                    LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, get userId and token")
                    myProviderInfo.providerUserId = userId
                    userToken = token
                    userCode = code
                    isLogIn = true
                    result.invoke(ResultAPI(0, ResultAPI.Code.Success, ""))
                } else {
                    LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to get userId and token")
                    result.invoke(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthV4InvalidResponseData,
                            "getAuthIdpToken invalid response data(empty - token, userId"
                        )
                    )
                }
            } else {
                LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to do getAuthIdpToken")
                result.invoke(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4InvalidResponseData,
                        "getAuthIdpToken invalid response data"
                    )
                )
            }
        }
    }

    /**
     * The as? cast returns null both when no module is registered under this class name and when
     * the registered object has another type.
     */
    private fun findSignInApple(): ProviderAppleSignIn? {
        return HiveModuleManager.getHiveModule(ProviderAppleSignIn::class.java.name) as? ProviderAppleSignIn
    }
}
