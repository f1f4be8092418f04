/*
 * Implements Sign in with Apple as a provider adapter. It builds an authorization URL from the
 * configured service id and shows it in a web view owned by a launched UI activity. It then
 * exchanges the code that the web view returns for a provider user id and token through the
 * network layer. The token, user id, code and login flag are shared state: getTokenWithAuthCode
 * sets them only on full success, and logout clears them. Friend and profile requests are answered
 * as not supported.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.authv4.webviewflow.AuthV4SignInAppleView
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.net.URLEncoder

internal object AuthV4ProviderSignInApple : AuthV4ProviderAdapter(AuthV4.ProviderType.SIGNIN_APPLE) {

    /**
     * Key looked up in providerJsonObject for the service id that becomes the client_id parameter.
     */
    private const val KEY_serviceid = "@serviceid"
    private const val SIGN_IN_APPLE_URL = "https://appleid.apple.com/auth/authorize?"
    private const val SIGN_IN_APPLE_URL_DEFINED_NONCE = "xprodse8n21"
    /**
     * Sent both in the authorize URL and to the code exchange in onWebViewFinish, so the two
     * requests always carry the same redirect URI.
     */
    internal const val SIGN_IN_APPLE_URL_DEFINED_REDIRECT_URI = "https://www.auth-redirect.example"
    /**
     * With response type code and response mode query, the result comes back as an authorization
     * code in the redirect's query string rather than as a token.
     */
    private const val SIGN_IN_APPLE_URL_DEFINED_RESPONSE_MODE = "query"
    private const val SIGN_IN_APPLE_URL_DEFINED_RESPONSE_TYPE = "code"

    // Reads the service id from the provider config once and stores it as the provider app id.
    private val CLIENT_ID: String by lazy {
        val clientId = providerJsonObject.optString(KEY_serviceid, "")
        myProviderInfo.providerAppId = clientId
        clientId
    }

    /**
     * Rebuilt on every read, and the first read also runs CLIENT_ID's lazy initializer. It returns
     * an empty string when the service id is missing, which login treats as invalid input.
     * Otherwise it yields the form
     * authorize?client_id=<id>&nonce=...&redirect_uri=<encoded>&response_mode=query&response_type=code.
     */
    val appleLoginUrl: String
        get() {
            LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] getAppleLoginUrl")
            if (TextUtils.isEmpty(CLIENT_ID)) {
                LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] getAppleLoginUrl clientId is empty")
                return ""
            }
            val sb = StringBuilder()
            sb.append(SIGN_IN_APPLE_URL).append("client_id").append("=").append(CLIENT_ID).append("&")
            sb.append("nonce").append("=").append(SIGN_IN_APPLE_URL_DEFINED_NONCE).append("&")
            // Only the redirect URI is percent-encoded, while the client id and the fixed values
            // are appended exactly as they are.
            sb.append("redirect_uri").append("=").append(URLEncoder.encode(SIGN_IN_APPLE_URL_DEFINED_REDIRECT_URI, "UTF-8")).append("&")
            sb.append("response_mode").append("=").append(SIGN_IN_APPLE_URL_DEFINED_RESPONSE_MODE).append("&")
            sb.append("response_type").append("=").append(SIGN_IN_APPLE_URL_DEFINED_RESPONSE_TYPE)

            return sb.toString()
        }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] SignInApple Login")
        // Short-circuits when a non-blank token from an earlier exchange is kept and isLogIn is
        // set, reporting a default ResultAPI without opening the web view. The null check comes
        // first, so the !! cannot throw.
        if (userToken != null && isLogIn && !userToken!!.isBlank()) {
            LoggerImpl.d("[Provider SignInApple] login userToken exist.")
            toMainThread(ResultAPI(), listener)
            return
        }

        // Fails early with INVALID_PARAM when no service id is configured, before any activity is
        // launched.
        if (TextUtils.isEmpty(appleLoginUrl)) {
            LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] Login, invalid url data.")
            toMainThread(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4HIVEInvalidParam, "[Provider SignInApple] Login, invalid url data."), listener)
            return
        }

        // create activity
        val intent = Intent()
        // The empty intent only starts the host activity. All UI work happens in the lifecycle
        // callbacks below, which hold the web view for that activity's lifetime.
        HiveUiActivity.launch(HiveActivity.recentActivity, intent, object : OnActivityLifecycle() {
            lateinit var authV4SignInAppleView: AuthV4SignInAppleView
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)

                // init apple auth web popup
                authV4SignInAppleView = AuthV4SignInAppleView(activity, appleLoginUrl, object : AuthV4WebView.AuthV4WebViewListener {
                    // A page load failure ends the flow with a NETWORK result and closes the host
                    // activity.
                    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                        val err = String.format("[Provider SignInApple] webView Error : errorCode : %s decsription : %s failingURL : %s", errorCode, description, failingUrl)
                        LoggerImpl.d(AuthV4.TAG, err)
                        val resultAPI = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4AppleResponseError, err)
                        toMainThread(resultAPI, listener)

                        activity.finish()
                    }

                    override fun onWebViewFinish(scheme: String?) {
                        // A non-empty value from the web view is taken as the authorization code.
                        // A null or empty value is reported as a cancel.
                        if (!TextUtils.isEmpty(scheme)) {
                            val redirectUri = SIGN_IN_APPLE_URL_DEFINED_REDIRECT_URI
                            // The exchange is asynchronous, so the listener hears the outcome only
                            // when the network callback fires, after the activity has already been
                            // finished below.
                            getTokenWithAuthCode(idpType, scheme!!, redirectUri
                            ) { resultApiWithAuthCode ->
                                LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] Login, receive auth code")
                                toMainThread(resultApiWithAuthCode, listener)
                            }
                        } else {
                            // receive cancel
                            LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] Login, fail to receive auth code")
                            val resultApi = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4AppleCancel, "")
                            toMainThread(resultApi, listener)
                        }

                        // Runs in both branches, so the host activity closes as soon as the web
                        // view finishes, even while a code exchange is still pending.
                        activity.finish()
                    }
                })
                authV4SignInAppleView.show()
            }

            override fun onDestroy(activity: Activity) {
                // The view is dismissed here only when the inherited isCalledFinish flag is false.
                if (!isCalledFinish)
                    authV4SignInAppleView.dismiss()

                super.onDestroy(activity)
            }

            override fun onBackPressed(): Boolean {
                // The web view's own return value is passed straight back to the host activity.
                return authV4SignInAppleView.onBackPressed()
            }

        })
    }

    /**
     * Clears only local state. No network call is made, and providerAppId and userCode are left as
     * they are.
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] Logout")

        userToken = null
        myProviderInfo.providerUserId = ""
        isLogIn = false

        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider SignInApple] logout success.")
            AuthV4ProviderAdapter.toMainThread(ResultAPI(), listener)
        }
    }

    /**
     * The removal flag is ignored, so both overloads behave the same.
     */
    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(listener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetFriends - not supported provider.")

        // The not-supported result is posted to the main thread with a null friend list.
        mainThreadHandler.post { listener.onProviderFriendsListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Provider SignInApple] GetFriends - not supported provider."), null) }
    }

    override fun getProfile() {
        getProfile(null)
    }

    /**
     * With a null listener, as passed by the no-argument overload, only the log line has an
     * effect.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetProfile - not supported provider.")

        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Provider SignInApple] GetProfile - not supported provider."))
        }
    }

    override fun isProvisionalKey() = true

    // Exchanges the auth code for the provider user id and token, then stores them.
    fun getTokenWithAuthCode(idpType: AuthV4.ProviderType, code: String, redirectUri: String, callback: (ResultAPI) -> Unit) {
        LoggerImpl.i(AuthV4.TAG, "[AuthV4ProviderSignInApple] getTokenWithAuthCode")

        // State changes only when the request succeeds and both userId and token are non-empty. On
        // any other outcome the previous token, user id and login flag stay as they were, and a
        // RESPONSE_FAIL result is built.
        AuthV4Network.getAuthIdpToken(idpType, code, redirectUri) { resultApi, userId, token ->
            val resultApiWithToken: ResultAPI
            if (resultApi.isSuccess) {
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                    LoggerImpl.i(AuthV4.TAG, "[AuthV4ProviderSignInApple] getTokenWithAuthCode, get userId and token")
                    myProviderInfo.providerUserId = userId
                    userToken = token
                    // The code that produced the token is kept in userCode as well.
                    userCode = code
                    isLogIn = true

                    resultApiWithToken = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "")
                } else {
                    LoggerImpl.i(AuthV4.TAG, "[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to get userId and token")
                    resultApiWithToken = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data(empty - token, userId")
                }
            } else {
                LoggerImpl.i(AuthV4.TAG, "[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to do getAuthIdpToken")
                resultApiWithToken = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data")
            }

            // Every branch assigns the result exactly once, so the callback fires once per network
            // response.
            callback.invoke(resultApiWithToken)
        }
    }
}
