/*
 * Connects the LINE login SDK to the provider adapter, so a user can sign in with LINE, sign out
 * and read a profile. login first tries to reuse a stored LINE token by checking it and fetching
 * the profile on a worker thread. If that fails, it starts the LINE login screen on the most
 * recent activity, and onResult handles the answer when the request code matches. The token, user
 * id, cached lineProfile and isLogIn flag are shared state: login and onResult set them, logout
 * clears them, and getProfile reads lineProfile.
 */
package com.galvivo.authv4.provider

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import java.security.SecureRandom
import java.util.Arrays

object AuthV4ProviderLine : AuthV4ProviderAdapter(AuthV4.ProviderType.LINE) {
    private const val KEY_channelId = "@channelId"
    /**
     * Read once from the provider JSON and empty if the key is missing. The first read also copies
     * the value into providerAppId.
     */
    internal val CHANNEL_ID: String by lazy {
        val cid = providerJsonObject.optString(KEY_channelId, "").also {
            myProviderInfo.providerAppId = it
        }
        cid
    }

    /**
     * Built on first use. This reads CHANNEL_ID, so the client always uses the channel id that was
     * loaded at that moment.
     */
    private val lineApiClient: LineApiClient by lazy {
        LineApiClientBuilder(Configuration.context, CHANNEL_ID).build()
    }

    /**
     * Random value from 0 to 65499, chosen once per process. onResult uses it to pick out its own
     * activity result.
     */
    private val REQUEST_CODE by lazy {
        SecureRandom().nextInt(65500).let { if (it < 0) -it else it }
    }

    /**
     * Held so onResult, which runs later from the activity, can reach the listener that started
     * the LINE login screen.
     */
    private var loginListener: ProviderLoginListener? = null

    private var lineProfile: LineProfile? = null

    /**
     * Always reports NOT_SUPPORTED through mainThreadHandler with a null friend list, whatever the
     * login state.
     */
    override fun getFriends(listener: ProviderFriendsListener) {
        // Not support yet.
        LoggerImpl.w(AuthV4.TAG, "[Provider Line] getFriends() - not supported.")
        mainThreadHandler.post {
            val apiResult = ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Provider Line] getFriends() - not supported.")
            listener.onProviderFriendsListener(apiResult, null)
        }
    }

    override fun getProfile() {
        getProfile(null)
    }

    override val authSDKVersion: String
        get() {
        return try {
            "5.7.0"
        } catch (e: Throwable) {
            try {
                Class.forName("com.linecorp.linesdk.auth.LineLoginApi")
                "imported"
            } catch (e: Throwable) {
                "not imported"
            }
        }
    }

    /**
     * True only when a non-blank channel id was loaded. login fails early with
     * AuthV4ProviderMissingKey otherwise.
     */
    override fun isProvisionalKey(): Boolean {
        return CHANNEL_ID.isNotBlank()
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider Line] Login - channel_id : $CHANNEL_ID")

        this.loginListener = listener

        // Both the flag and a cached profile are needed to skip the SDK. After logout, or after a
        // successful login whose result had no profile, this path is not taken.
        if (isLogIn && lineProfile != null) {
            toMainThread(ResultAPI(), listener)
            loginListener = null
            return
        }

        if (isProvisionalKey().not()) {
            toMainThread(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"), listener)
            loginListener = null
            return
        }

        // The SDK's verifyToken and profile calls block, so they run off the main thread. Results
        // go back through toMainThread.
        Thread {
            try {
                val verifyResult = lineApiClient.verifyToken()

                // A stored token that still checks out, together with a profile, counts as a login
                // without showing any screen.
                if (verifyResult.responseCode == LineApiResponseCode.SUCCESS) {
                    val profileResponse = lineApiClient.profile
                    if (profileResponse.responseCode == LineApiResponseCode.SUCCESS) {
                        userToken = (verifyResult.responseData as LineCredential).accessToken.tokenString
                        myProviderInfo.providerUserId = profileResponse.responseData.userId
                        myProviderInfo.providerAppId = CHANNEL_ID
                        lineProfile = profileResponse.responseData as LineProfile
                        LoggerImpl.dL(AuthV4.TAG, "[Provider Line] Login - lineProfile : $lineProfile")
                        isLogIn = true
                        toMainThread(ResultAPI(), listener)
                        loginListener = null
                        return@Thread
                    }
                }

                // Reached when the token check or the profile fetch does not succeed. It asks only
                // for the PROFILE scope, with the aggressive bot prompt.
                val loginIntent = LineLoginApi.getLoginIntent(
                    HiveActivity.getRecentActivity(),
                    CHANNEL_ID,
                    LineAuthenticationParams
                        .Builder()
                        .botPrompt(LineAuthenticationParams.BotPrompt.aggressive)
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build()
                )

                // The listener is kept, not cleared, because the answer comes later through
                // onResult with this REQUEST_CODE.
                HiveActivity.getRecentActivity().startActivityForResult(loginIntent, REQUEST_CODE)
            } catch (e: java.lang.Exception) {
                val message = "[Provider Line] login failed - $e"
                LoggerImpl.w(AuthV4.TAG, message)
                toMainThread(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4LineInvalidParam, message), listener)
                loginListener = null
            }
        }.start()
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider Line] Line logout.")

        // The local state is reset and success is reported even if the SDK logout throws.
        Thread {
            try {
                lineApiClient.logout()
            } catch (ignore: java.lang.Exception) {
                // Failure is ignored; the local login state is reset below.
            }
            userToken = null
            this@AuthV4ProviderLine.myProviderInfo.providerUserId = ""
            lineProfile = null
            isLogIn = false
            toMainThread(ResultAPI(), listener)
        }.start()
    }

    override fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_CODE) {
            val loginResult = LineLoginApi.getLoginResultFromIntent(intent)

            LoggerImpl.i(AuthV4.TAG, "[Provider Line] Login - ResponseCode : ${loginResult.responseCode.toString()}")
            // Maps LINE response codes to results. SUCCESS gives success, CANCEL gives CANCELED,
            // NETWORK_ERROR gives NETWORK, and every other code gives RESPONSE_FAIL with that code
            // in the message.
            val apiResult = when (loginResult.responseCode) {
                LineApiResponseCode.SUCCESS -> {
                    // This can be null if the result has no credential. isLogIn is still set to
                    // true.
                    userToken = loginResult.lineCredential?.accessToken?.tokenString
                    // The cached profile and user id change only when the result carries a
                    // profile.
                    loginResult.lineProfile?.let {
                        myProviderInfo.providerUserId = it.userId
                        myProviderInfo.providerAppId = CHANNEL_ID
                        lineProfile = it
                        LoggerImpl.dL(AuthV4.TAG, "[Provider Line] Login - lineProfile : $lineProfile")
                    }
                    isLogIn = true
                    ResultAPI()
                }

                LineApiResponseCode.CANCEL -> ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4LineCancel, "LINE Login Canceled by user.")
                LineApiResponseCode.NETWORK_ERROR -> ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.AuthV4LineNetworkError,
                    "LINE login failed because the SDK could not connect to the LINE Platform."
                )
                else -> ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4LineResponseError,
                    "LINE Login canceled due to other error. - ${loginResult.responseCode.toString()}"
                )
            }

            toMainThread(apiResult, loginListener)
        } else {
            // Request codes this provider did not issue are passed to the adapter.
            super.onResult(requestCode, responseCode, intent)
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider ${idpType}] getProfile.")

        // With no cached profile, the name becomes empty and the image becomes null before the
        // adapter builds the profile.
        userName = lineProfile?.displayName ?: ""
        userProfileImage = lineProfile?.pictureUrl?.toString()

        super.getProfile(listener)
    }

    /**
     * bRemoveProviderAlso is ignored, so both logout forms behave the same.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
