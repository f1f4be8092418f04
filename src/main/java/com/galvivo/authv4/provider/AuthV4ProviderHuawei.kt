/*
 * Connects Huawei HMS account sign-in to the shared provider adapter. login first checks that an
 * AccountAuthService exists, creating it on demand, then tries a silent sign-in. When that fails
 * with an ApiException, it starts the HMS sign-in activity with a random request code, and
 * onResult parses the intent that comes back. A successful account from either path goes through
 * processLoginSuccess, which sets token, user id and login state and answers the listener kept in
 * providerLoginListener. The cached AuthAccount supplies getProfile, and logout clears it together
 * with the token and user id.
 */
package com.galvivo.authv4.provider

import android.content.Intent
import android.content.pm.PackageManager
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService
import java.security.SecureRandom

object AuthV4ProviderHuawei : AuthV4ProviderAdapter(AuthV4.ProviderType.HUAWEI) {
    // huawei provider adapter.
    // random request code for the huawei sign-in activity, in range 0 until 65500.
    private val huaweiRequestCode: Int by lazy {
        // Computed once on first access and then reused, so onResult compares against the same
        // code that was passed to startActivityForResult.
        val t = SecureRandom()
        val t1 = t.nextInt(65500)
        // need to be absolute value.
        if (t1 < 0) -t1 else t1
    }

    /**
     * Null until isHuaweiInitialized creates it, then kept for the life of the object, so the
     * email scope from getIdParams is fixed at first creation.
     */
    private var authService: AccountAuthService? = null

    /**
     * Set by processLoginSuccess and cleared by logout; getProfile reads name and avatar from it.
     */
    private var huaweiAccount: AuthAccount? = null

    private var isHuaweiInitialized = false

    /**
     * Holds the login caller between login and the asynchronous outcome; it is nulled after a
     * result is delivered, and a second login before completion replaces it.
     */
    private var providerLoginListener: ProviderLoginListener? = null


    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] login")

        if(!isProvisionalKey()) {
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
            toMainThread(result, listener)
            return
        }

        // The first call creates the service; false means getService threw, so no sign-in is
        // attempted.
        if (!isHuaweiInitialized()) {
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4HuaweiNotInitialized, "Need initialize")
            toMainThread(result, listener)
            return
        }

        providerLoginListener = listener

        // The service is non-null here because the check above succeeded; success leads to
        // processLoginSuccess, and failure may fall through to the interactive sign-in.
        authService?.silentSignIn()?.addOnSuccessListener {
            onLoginSilentSuccess(it)
        }?.addOnFailureListener {
            onLoginSilentFailure(it)
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] logout")

        if(!isProvisionalKey()) {
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
            mainThreadHandler.post {
                listener.onProviderLogoutListener(result)
            }
            return
        }

        if (!isHuaweiInitialized()) {
            mainThreadHandler.post {
                listener.onProviderLogoutListener(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4HuaweiNotInitialized, "Need initialize"))
            }
            return
        }

        // Local state is cleared right after the sign-out listeners are registered, not when the
        // task finishes, so the caller gets a success result even if signOut later fails.
        Thread({
            authService?.signOut()?.addOnSuccessListener {
                LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] logout success")
            }?.addOnFailureListener {
                LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] logout fail")
            }

            // clear local token and user id without waiting for the sign-out result.
            userToken = ""
            myProviderInfo.providerUserId = ""
            huaweiAccount = null
            // set login state
            isLogIn = false

            val result = ResultAPI()
            toMainThread(result, listener)
        }).start()
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] getProfile")

        // Unlike login and logout, errors here reach the listener directly on the calling thread,
        // and the listener may be null when reached through getProfile().
        if (!isHuaweiInitialized()) {
            listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4HuaweiNotInitialized, ""))
            return
        }

        // huawei AuthAccount has profile data.
        userName = huaweiAccount?.displayName ?: ""
        // Before login or after logout the account is null, so both fields become empty strings.
        userProfileImage = huaweiAccount?.avatarUriString ?: ""

        LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] getProfile userName : $userName, userProfileImage : $userProfileImage")
        super.getProfile(listener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] Huawei is not supported provider.")
        // No friend list is available, so the result is posted with a null list.
        mainThreadHandler.post{ listener.onProviderFriendsListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                "[getFriends] Huawei is not supported provider."), null) }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // The flag is ignored; this behaves exactly like the single-argument logout.
        logout(logoutListener)
    }

    override fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] Login : onResult requestCode= $requestCode, responseCode= $responseCode, intent=$intent")
        // Other request codes are not parsed here and go straight to super, which is also called
        // after a Huawei result is handled.
        if (requestCode == huaweiRequestCode) {
            val auth = AccountAuthManager.parseAuthResultFromIntent(intent) // parse sign-in result from intent.
            if (auth.isSuccessful) {
                processLoginSuccess(auth.result) // if login success call huawei login success process function.
                LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] Login : onResult isSuccess")
            } else {
                LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] Login : onResult sign in falied : ${(auth.exception as ApiException).statusCode}")
                val status = auth.exception as ApiException
                var result: ResultAPI
                val failCode = status.statusCode

                // Maps HMS status codes to adapter results, for example 2012 becomes CANCELED with
                // AuthV4HuaweiLoginCancel; an unlisted code such as 2001 becomes RESPONSE_FAIL
                // with the message "(2001)".
                when (failCode) {
                    2003 -> {
                        result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4HuaweiInvalidParam, "")
                    }
                    2012 -> {
                        result = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4HuaweiLoginCancel, "")
                    }
                    2013 -> {
                        result = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4HuaweiInProgress, "")
                    }

                    2005 -> {
                        result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4HuaweiNetworkError, "")
                    }

                    else -> {
                        result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4HuaweiResponseError, "($failCode)")
                    }
                }
                toMainThread(result, providerLoginListener)
                // Cleared after delivery so a later outcome cannot answer this caller again.
                providerLoginListener = null
            }
        }

        super.onResult(requestCode, responseCode, intent)
    }

    override val authSDKVersion: String
        get() {
        // Reads the version from manifest meta-data; any throwable, such as missing metaData,
        // falls through to the class check below.
        try {
            val appInfo = HiveActivity.recentActivity.packageManager
                    .getApplicationInfo(
                            HiveActivity.recentActivity.packageName,
                            PackageManager.GET_META_DATA
                    )
            val bundle = appInfo.metaData
            val version = bundle.getString("com.huawei.hms.client.service.name:hwid")
            if (!version.isNullOrEmpty()) {
                return version
            }
        } catch (ignore: Throwable) {
        }

        try {
            // Loading the class only shows the SDK is linked, so "imported" is returned instead of
            // a version, and "not imported" if loading fails.
            Class.forName("com.huawei.hms.support.account.AccountAuthManager")
            //Real class found - it's version could not be read.
            return "imported"
        } catch (ignore: Throwable) {
        }
        return "not imported"
    }

    override fun isProvisionalKey(): Boolean {
        return true
    }


    /**
     * Only called while authService is still null, so idpGetEmailState is read once, when the
     * service is created.
     */
    private fun getIdParams(): AccountAuthParams {
        // create AccountAuthParams from the default request params.
        //  setId: get id.
        //  setAccessToken: get access token.
        //  setProfile: get profile. include displayname, profileimage uri..
        //  setCarrierId: get carrier id.
        //  setEmail: get email, only when email is requested.

        var optionBuilder = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setId()
                .setAccessToken()
                .setProfile()
                .setCarrierId()

        if(idpGetEmailState) {
            optionBuilder.setEmail()
        }

        return optionBuilder.createParams()
    }

    // huawei Initialize
    // if hms sdk not imported, getService throws. return false so silentSignIn is not called.
    private fun isHuaweiInitialized(): Boolean {
        // Returns true at once when a service already exists; a failed getService leaves
        // authService null, so the next call tries again.
        var initialized = true
        if (authService == null) {
            try {
                authService = AccountAuthManager.getService(HiveActivity.recentActivity, getIdParams())
            } catch (e: Exception) {
                LoggerImpl.e(AuthV4.TAG, "[Provider Huawei] isHuaweiInitialized exception : $e")
                initialized = false
            }
        }
        return initialized
    }

    private fun onLoginSilentSuccess(account: AuthAccount) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] silentSignInByHwId : isSuccess")
        processLoginSuccess(account)
    }

    private fun onLoginSilentFailure(e: Exception) {
        // Only an ApiException leads to the interactive sign-in; any other exception type ends
        // here without calling the stored listener.
        if (e is ApiException) {
            val apiexception = e
            LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] silentSignInByHwId : fail ${apiexception.statusCode}")

            // if failed because user not signin. need to full screen signin.
            // plz call system singin dialog.
            val signInIntent: Intent = authService!!.signInIntent
            signInIntent.putExtra("intent.extra.isfullscreen", true)
            // The request code passed here is the one onResult checks to recognise this sign-in
            // result.
            HiveActivity.recentActivity.startActivityForResult(signInIntent, huaweiRequestCode) // call signin activity. when login success call onResult.
        }
    }

    /**
     * Shared by the silent and interactive paths; providerUserId comes from unionId and falls back
     * to an empty string when it is null.
     */
    private fun processLoginSuccess(authAccount: AuthAccount) {
        // set token/accountid.
        huaweiAccount = authAccount // assign accountinfo.
        userToken = authAccount.accessToken
        myProviderInfo.providerUserId = authAccount.unionId.orEmpty()
        // set login state
        isLogIn = true

        LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] processLoginSuccess : unionid :" + authAccount.unionId)
        // Logs only whether an access token exists, not its value.
        LoggerImpl.d(AuthV4.TAG, "[Provider Huawei] processLoginSuccess : accessToken received :" + (authAccount.accessToken != null))

        // A default ResultAPI goes to the stored listener, which is then cleared so the same login
        // is not answered twice.
        toMainThread(ResultAPI(), providerLoginListener)
        providerLoginListener = null
    }
}
