/*
 * Handles Google Play Games sign-in for the AuthV4 provider layer and keeps the result in the
 * state inherited from AuthV4ProviderAdapter. login first checks that the Play Games module is
 * loaded and has a server client id. It then reuses an existing authentication or starts an
 * interactive sign-in. Either way the auth code is exchanged through AuthV4Network.getAuthIdpToken
 * for a user id and token. getPlayerId performs the same exchange but never prompts the user,
 * logout only clears the stored fields, and friend lists are reported as unsupported.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames

object AuthV4ProviderGooglePlayGames : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE_PLAY_GAMES) {
    /**
     * The module is looked up once, on first access, and then cached; null means HiveModuleManager
     * has no Play Games module, which login and getPlayerId report as CommonLibraryMissing (-13).
     */
    private val googlePlayGames : ProviderGooglePlayGames? by lazy {
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name)
                as? ProviderGooglePlayGames
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Public Interface

    /** 프로바이더 사용 허가 여부 판별.
     * 구글 login 프로비전닝 키가 있어야만 유효한 프로바이더 유저키로 판별한다.
     * @return 사용 가능 유무
     */
    override fun isProvisionalKey(): Boolean {
        // 프로비전닝 키 존재 유무 확인
        googlePlayGames?.playGamesServerClientId?.apply {
            // A client id that is null, empty or only whitespace counts as missing, so login stops
            // with AuthV4ProviderMissingKey before any sign-in attempt.
            if(this.isNotBlank()) {
                return true
            }
        }
        return false
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GooglePlayGames] login()")

        // GooglePlayGames 객체가 없다면..
        if (googlePlayGames == null) {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - GooglePlayGames does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GooglePlayGames does not exist."))
            return
        }

        // This runs after the module null check, so a missing module is reported as -13 before a
        // missing key could be reported as -1.
        if(!isProvisionalKey()) {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - Provisional key does not exist.")
            listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"))
            return
        }

        // The silent check comes first: an already authenticated player's auth code is exchanged
        // directly, and only a null code leads to the interactive signIn below.
        googlePlayGames?.apply {
            this.isAuthenticated { authCode, _ ->
                // 이미 로그인 중이라면.
                if(authCode != null) {
                    LoggerImpl.d("[AuthV4GooglePlayGames] login - Authenticated")
                    // The user id and token passed to the callback are dropped here; login callers
                    // get only the ResultAPI, while the values remain in myProviderInfo and
                    // userToken.
                    this@AuthV4ProviderGooglePlayGames.signInSuccessful(authCode) { apiResult, _, _ ->
                        listener.onProviderLoginListener(apiResult)
                    }
                } else {
                    // 사인인
                    googlePlayGames?.signIn { authCode, failReason ->
                        // 사인인 성공
                        if(authCode != null) {
                            LoggerImpl.d("[AuthV4GooglePlayGames] login - Sign-In successful.")
                            this@AuthV4ProviderGooglePlayGames.signInSuccessful(authCode) { apiResult, _, _ ->
                                listener.onProviderLoginListener(apiResult)
                            }
                        } else {
                            // 사인인 실패
                            LoggerImpl.w("[AuthV4GooglePlayGames] login - Sign-In failed : $failReason" )
                            // The module's failReason is passed through unchanged as the error
                            // message and may be null.
                            listener.onProviderLoginListener(ResultAPI(-8, ResultAPI.Code.AuthV4ProviderLoginError, failReason))
                        }
                    }
                }
            }
        } ?: run {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - Create the Google Api Client failed.")
            listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidProviderType, "Create the Google Api Client failed."))
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GooglePlayGames] logout()")

        // Fields are cleared only when a login had succeeded. The module is not asked to sign out,
        // and the listener receives a default ResultAPI() in both cases.
        if(isLogIn) {
            myProviderInfo.providerUserId = ""
            myProviderInfo.providerAppId = null
            userName = null
            userProfileImage = null
            userToken = null

            isLogIn = false
        }
        // 구글의 로그아웃은 따로 해야할 처리가 없다.
        listener.onProviderLogoutListener(ResultAPI())
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Friend Interface

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GooglePlayGames] getFriends() - Google is not supported provider.")
        // The listener is posted rather than called directly, so it runs on the main thread after
        // getFriends has returned.
        mainThreadHandler.post { notifyFriendsNotSupported(listener) }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Private Interface
    private fun notifyFriendsNotSupported(listener: ProviderFriendsListener) {
        listener.onProviderFriendsListener(
            ResultAPI(
                -2,
                ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                "[AuthV4GooglePlayGames] getFriends() - Google is not supported provider."
            ), null)
    }

    private fun signInSuccessful(
        authCode: String,
        callback: (ResultAPI, String?, String?) -> Unit,
    ) {
        LoggerImpl.dL("[AuthV4ProviderGooglePlayGames] signInSuccessful()")
        LoggerImpl.dR("[AuthV4ProviderGooglePlayGames] signInSuccessful()")

        val redirectUri = googlePlayGames?.playGamesRedirectUri

        // A blank auth code or a missing redirect URI fails before any network request. The
        // redirect URI is read from the module on every call.
        if(authCode.isBlank() || redirectUri.isNullOrBlank()) {
            callback(ResultAPI(-8, ResultAPI.Code.AuthV4ProviderLoginError, "Auth Code is empty."), null, null)
            return // early return
        }

        // The server exchanges the auth code and redirect URI for the provider user id and token,
        // and the result arrives asynchronously in the lambda below.
        AuthV4Network.getAuthIdpToken(
            idpType,
            authCode,
            redirectUri
        ) { webApiResult, userId, token ->
            var callBackApiResult: ResultAPI

            if (webApiResult.isSuccess) {
                // A successful web call is not enough: both userId and token must be non-blank
                // before state is stored and isLogIn is set. Otherwise -8
                // AuthV4InvalidResponseData is returned and the state is left as it was.
                if (userId.isNotBlank() && token.isNotBlank()) {
                    LoggerImpl.d("[AuthV4ProviderGooglePlayGames] getTokenWithAuthCode, get userId and token")
                    myProviderInfo.providerUserId = userId
                    userToken = token
                    isLogIn = true
                    callBackApiResult = webApiResult
                } else {
                    LoggerImpl.w("[AuthV4ProviderGooglePlayGames] getTokenWithAuthCode, fail to get userId and token")
                    callBackApiResult = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4InvalidResponseData,
                        "getAuthIdpToken invalid response data(empty - token, userId"
                    )
                }
            } else {
                LoggerImpl.w("[AuthV4ProviderGooglePlayGames] getTokenWithAuthCode, fail to do getAuthIdpToken")
                // On either failure the callback still receives providerUserId and userToken as
                // they stood before this call. After a logout, for example, these are an empty id
                // and a null token.
                callBackApiResult = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data")
            }

            // 성공 유무 상관 없이 콜백 호출 처리.
            callback(callBackApiResult, myProviderInfo.providerUserId, userToken)
        }
    }

    /** Retrieves the Google user player ID and other details for the authorized user.
     * @param callback 콜백 리스너
     */
    fun getPlayerId(callback: (ResultAPI, String?, String?) -> Unit) {

        googlePlayGames?.apply {
            // Unlike login, this never starts an interactive sign-in; a player who is not
            // authenticated gets AuthV4GoogleResponseFailPGSGetPlayerId with the module's
            // failReason.
            this.isAuthenticated { authCode, failReason ->
                if(authCode != null) {
                    LoggerImpl.d("[AuthV4GooglePlayGames] getPlayerId - Authenticated")
                    // The caller's callback is passed on unchanged, so it receives the exchanged
                    // user id and token, and the stored state is updated just as in login.
                    this@AuthV4ProviderGooglePlayGames.signInSuccessful(authCode, callback)
                } else {
                    LoggerImpl.w("[AuthV4GooglePlayGames] getPlayerId - Authenticated failed.\nfailReason = $failReason")
                    callback(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId, failReason), null, null)
                }
            }
        } ?: run {
            LoggerImpl.w("[AuthV4GooglePlayGames] getPlayerId - Create the Google Api Client failed.")
            callback(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GooglePlayGames does not exist."), null, null)
        }
    }
}
