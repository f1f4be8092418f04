package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.GoogleSignInModule.GoogleAccount
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn

object AuthV4ProviderGoogle : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE) {

    // Credential 기반 모듈을 우선 사용하고, 없으면 기존 Google Sign-In 모듈을 사용한다.
    private val googleSignIn: GoogleSignInModule? by lazy {
        // The credential-based module is preferred, and the older sign-in module is used only when
        // that lookup gives nothing of the right type. Because of lazy, the lookup runs once on
        // first access and its result, including null, is kept for the life of the object.
        HiveModuleManager.getHiveModule(ProviderGoogleCredentialSignIn::class.java.name) as? ProviderGoogleCredentialSignIn
            ?: HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
    }

    /**
     * Only the first login of the process tries silent sign-in. Later logins go straight to
     * interactive sign-in, even if that first silent attempt failed. Logout never resets this
     * flag.
     */
    private var hasSilentSignInRun = false

    val loginSuccessObject: GoogleSignInModule?
        get() = googleSignIn

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Public Interface

    /** 프로바이더 사용 허가 여부 판별.
     * 구글 login 프로비전닝 키가 있어야만 유효한 프로바이더 유저키로 판별한다.
     * @return 사용 가능 유무
     */
    override fun isProvisionalKey(): Boolean {
        // 프로비전닝 키 존재 유무 확인
        googleSignIn?.googleServerClientId?.apply {
            // A blank server client id counts the same as a missing one.
            if(this.isNotBlank()) {
                return true
            }
        }
        return false
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] login()")

        // Sign-In 객체가 없다면..
        if (googleSignIn == null) {
            LoggerImpl.w("[AuthV4GoogleSignIn] login - Neither ProviderGoogleSignIn nor ProviderGoogleCredentialSignIn is available.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GoogleSignIn does not exist."))
            return
        }

        // A missing module is reported as -13 before a missing key is checked and reported as -1.
        if (!isProvisionalKey()) {
            listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"))
            return
        }

        signIn(listener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] logout()")

        googleSignIn?.apply {
            this.signOut { success, result ->
                handleLogoutResult(listener, success, result)
            }
        }
            ?: listener.onProviderLogoutListener(ResultAPI(-1, ResultAPI.Code.AuthV4GoogleNotSupported, "Create the Google Api Client failed."))
    }

    /**
     * bRemoveProviderAlso has no effect here and both overloads behave the same.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Friend Interface

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GoogleSignIn] getFriends() - Google is not supported provider.")
        // Posted to the main thread, so the listener always runs after this method has returned.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                "[AuthV4GoogleSignIn] getFriends() - Google is not supported provider."
            ), null)
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Private Interface

    /** 사용자 로그인 처리.
     * [hasSilentSignInRun] 값 유무에 따라 로그인 처리가 달라진다.
     * @param listener 사용자 콜백 리스너
     */
    private fun signIn(listener: ProviderLoginListener) {
        if (!hasSilentSignInRun) {
            // The flag is set before the silent call starts, so a second login issued while it is
            // still running also skips silent sign-in.
            hasSilentSignInRun = true
            processSilentSignIn(listener)
        } else {
            processSignIn(StringBuilder(), listener)
        }
    }

    /** Google Silent Sign-In 처리.
     * @param listener 사용자 콜백 리스너
     */
    private fun processSilentSignIn(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] processSilentSignIn")

        googleSignIn?.silentSignIn { success, result, googleAccount ->
            handleSilentSignInResult(listener, success, result, googleAccount)
        }
    }

    /** Google Sign-In 처리.
     * @param beforeFailReason 이전 처리 문구(이후 성공/실패 문구가 붙게 된다).
     * @param listener 사용자 콜백 리스너
     */
    private fun processSignIn(beforeFailReason: StringBuilder, listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] processSignIn")
        googleSignIn?.signIn { success, result, googleAccount ->
            handleSignInResult(listener, beforeFailReason, success, result, googleAccount)
        }
    }

    private fun signInSuccessful(googleAccount: GoogleAccount, listener: ProviderLoginListener) {
        // A null openId is stored as an empty string, the same value logout writes.
        myProviderInfo.providerUserId = googleAccount.getOpenId() ?: ""
        userToken = googleAccount.getOpenIdToken()
        userName = googleAccount.getDisplayName()
        userProfileImage = googleAccount.getPhotoUrl()
        myProviderInfo.providerAppId = googleSignIn?.googleAppId

        // State is filled in before the listener runs, so the listener already sees the logged-in
        // values.
        isLogIn = true

        listener.onProviderLoginListener(ResultAPI(0, ResultAPI.Code.Success))

        LoggerImpl.d("[AuthV4GoogleSignIn] signInSuccessful: $myProviderInfo")
    }

    private fun handleLogoutResult(listener: ProviderLogoutListener, success: Boolean, result: String?) {
        if(success) {
            LoggerImpl.d("[AuthV4GoogleSignIn] signOut Success.")

            // Stored account data is cleared only when sign-out succeeds. After a failed sign-out,
            // the earlier login state stays as it was.
            myProviderInfo.providerUserId = ""
            userToken = null
            userName = null
            userProfileImage = null
            myProviderInfo.providerAppId = null

            isLogIn = false

            listener.onProviderLogoutListener(ResultAPI(0, ResultAPI.Code.Success))
        } else {
            LoggerImpl.d("[AuthV4GoogleSignIn] signOut failed.")
            listener.onProviderLogoutListener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogout, result))
        }
    }

    /** [processSilentSignIn]함수에 의해 Google GPS를 통한 사용자 Sign-In 처리 후 결과 처리.
     * @param listener 사용자 콜백 리스너
     * @param success 성공 유무
     * @param result 성공/실패 요약 문구
     * @param googleAccount Google 로그인 계정 정보
     */
    private fun handleSilentSignInResult(listener: ProviderLoginListener, success: Boolean, result: String?, googleAccount: GoogleAccount?) {
        if (success && googleAccount != null) {
            LoggerImpl.d("[AuthV4GoogleSignIn] processSilentSignIn Success.")
            signInSuccessful(googleAccount, listener)
        } else {
            LoggerImpl.w("[AuthV4GoogleSignIn] processSilentSignIn failed. : $result")
            val beforeFailReason = StringBuilder()
            // The silent failure text is carried into the interactive attempt so the final error
            // lists both, e.g. "-processSilentSignIn failed : A\n-processSignIn failed : B".
            beforeFailReason.append("-processSilentSignIn failed : $result").append('\n')
            processSignIn(beforeFailReason, listener) // fail process : sign-in
        }
    }

    /** [processSignIn]함수에 의해 Google GPS를 통한 사용자 Sign-In 처리 후 결과 처리.
     * [handleSilentSignInResult]함수에서 전달된 이전 처리 문구도 처리한다.
     * @param beforeFailReason 이전 처리 문구
     * @param listener 사용자 콜백 리스너
     * @param success 성공 유무
     * @param result 성공/실패 요약 문구
     * @param googleAccount Google 로그인 계정 정보
     */
    private fun handleSignInResult(listener: ProviderLoginListener, beforeFailReason: StringBuilder, success: Boolean, result: String?, googleAccount: GoogleAccount?) {
        if (success && googleAccount != null) {
            LoggerImpl.d("[AuthV4GoogleSignIn] processSignIn Success.")
            signInSuccessful(googleAccount, listener)
        }
        else {
            LoggerImpl.w("[AuthV4GoogleSignIn] processSignIn failed. : $result")
            beforeFailReason.append("-processSignIn failed : $result").append('\n')
            // trim drops the trailing newline left by the last append.
            listener.onProviderLoginListener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogin, beforeFailReason.toString().trim()))
        }
    }
}
