/*
 * Adapts the Tencent QQ SDK to the provider adapter's login, profile and logout flow. The QQ app
 * id is resolved once, lazily, and a Tencent instance is created from it when first needed; login,
 * getProfile and logout each check that id, then that instance, and report a failure result to
 * their own listener if either is missing. Login keeps the caller's listener in a shared field and
 * gives the SDK one shared IUiListener, which onResult also feeds when the SDK's activity result
 * arrives. That listener writes the user id, app id, login flag and token into the adapter's
 * shared state, and logout clears the same fields.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONException
import org.json.JSONObject

/**
 * Single shared instance, so the Tencent handle, the stored login listener and the login state are
 * shared by every caller in the process.
 */
internal object AuthV4ProviderQQ : AuthV4ProviderAdapter(AuthV4.ProviderType.QQ) {

    private const val KEY_id = "@id"
    internal val QQ_ID: String? by lazy {
        val appId: String?
        if (getSdkv1QQAppId().isNullOrBlank()) {
            appId = providerJsonObject.optString(KEY_id, "")
            myProviderInfo.providerAppId = appId
        } else {
            appId = getSdkv1QQAppId()
            myProviderInfo.providerAppId = appId
        }
        return@lazy appId
    }

    /**
     * Stays null until initialize succeeds; isQQSdkInitialized uses a non-null value to skip
     * creating it again.
     */
    private var mTencent: Tencent? = null
    /**
     * Replaced with a new UserInfo built from the current QQ token on every getProfile call.
     */
    var mUserInfo: UserInfo? = null

    /**
     * Reads the app id from the app's string resources, so a value there overrides the provider
     * JSON in QQ_ID.
     */
    internal fun getSdkv1QQAppId(): String? =
        Resource.getString("qq_appid")

    /**
     * Returns true only when an app id exists and Tencent.createInstance gives back a non-null
     * instance. A blank id logs an error and returns false; an exception during creation is
     * swallowed (printed only when logging is on) and also returns false.
     */
    private fun initialize(): Boolean {
        if (!QQ_ID.isNullOrBlank()) {
            try {
                // Throws ClassNotFoundException when the Tencent SDK classes are absent, which
                // lands in the catch below instead of failing at the createInstance call.
                Class.forName("com.tencent.tauth.Tencent")
                mTencent = Tencent.createInstance(QQ_ID.orEmpty(), HiveCoreInitializer.getInitContext())
                mTencent?.run {
                    // Permission is marked granted before reporting success; without it the SDK
                    // instance is kept but this runs on every successful initialize.
                    Tencent.setIsPermissionGranted(true)
                    return true
                }
            } catch (e: Exception) {
                if (Configuration.useLog)
                    e.printStackTrace()
            }
            // Reached when createInstance returned null or threw; mTencent may still be null, so
            // the next call tries again.
            return false
        }
        LoggerImpl.e("[Provider QQ] Can not get QQAppId. must set qqAppId Attribute in hive_config.xml")
        return false
    }

    /**
     * Lazy setup: the first login, getProfile or logout builds the instance, and later calls reuse
     * it.
     */
    private fun isQQSdkInitialized(): Boolean = (mTencent != null || initialize())

    /**
     * Always yields the fixed lite version string, since returning a literal cannot throw.
     */
    override val authSDKVersion: String
        get() {
        return try {
            "3.5.14.lite"
        } catch (t: Throwable) {
            try {
                Class.forName("com.tencent.tauth.Tencent")
                "imported"
            } catch (t: Throwable) {
                "not imported"
            }
        }
    }

    /**
     * One listener is shared by the SDK login call and by onResult, and it reports through the
     * listener field set in login, so it always answers the most recent login caller.
     */
    private val loginListener: IUiListener by lazy {
        object : IUiListener {
            /**
             * A cancel clears the user id, app id and login flag, so the next login starts a fresh
             * SDK sign-in.
             */
            override fun onCancel() {
                myProviderInfo.providerUserId = ""
                myProviderInfo.providerAppId = null
                isLogIn = false
                toMainThread(
                    ResultAPI(
                        ResultAPI.CANCELED,
                        ResultAPI.Code.AuthV4QQCancel,
                        "Canceled."
                    ),
                    listener
                )
            }

            /**
             * Reads "ret", then "openid", then "access_token" in that order; a JSONException stops
             * the reading at the failing key and is only printed. bCheckError is true when ret is
             * 0, so if ret is 0 but "openid" is missing, the success branch still runs with
             * providerUserId left as "".
             */
            override fun onComplete(response: Any) {
                var providerUserId = ""
                var bCheckError = false

                try {
                    val jsonObject = response as JSONObject
                    bCheckError = jsonObject.getInt("ret") == 0
                    providerUserId = jsonObject.getString("openid")
                    userToken = jsonObject.getString("access_token")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // True means ret was 0, for example {"ret":0,"openid":"A","access_token":"T"}
                // stores user id "A", token "T" and the QQ app id, then reports SUCCESS.
                when (bCheckError) {
                    true -> {
                        ("[Provider QQ] login succeeded\n" +
                            "playerId: $providerUserId")
                            .let {
                                LoggerImpl.d(AuthV4.TAG, it)
                                myProviderInfo.providerUserId = providerUserId
                                myProviderInfo.providerAppId = QQ_ID
                                isLogIn = true
                                toMainThread(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, it), this@AuthV4ProviderQQ.listener)
                            }
                    }

                    // Unlike onCancel and onError, this branch leaves the stored ids, token and
                    // login flag as they were.
                    false -> {
                        LoggerImpl.d(AuthV4.TAG, "[Provider QQ] login Failed")
                        toMainThread(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4QQInvalidResponseData,
                                "[Provider QQ] login Failed"
                            ), this@AuthV4ProviderQQ.listener
                        )
                    }
                }
            }

            /**
             * Clears the same state as onCancel and forwards the SDK's error message as the result
             * text.
             */
            override fun onError(uiError: UiError) {
                ("[Provider QQ] login Failed\n" +
                    uiError.errorMessage)
                    .let {
                        LoggerImpl.w(AuthV4.TAG, it)
                        myProviderInfo.providerUserId = ""
                        myProviderInfo.providerAppId = null
                        isLogIn = false
                        toMainThread(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4QQInvalidResponseData,
                                it
                            ), this@AuthV4ProviderQQ.listener
                        )
                    }
            }

            /**
             * A warning is treated as a failed login: state is cleared and the code is put into
             * the message.
             */
            override fun onWarning(code: Int) {
                ("[Provider QQ] login Failed (Warning)\n" +
                    " code: $code")
                    .let {
                        LoggerImpl.w(AuthV4.TAG, it)
                        myProviderInfo.providerUserId = ""
                        myProviderInfo.providerAppId = null
                        isLogIn = false
                        toMainThread(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4QQInvalidResponseData,
                                it
                            ), this@AuthV4ProviderQQ.listener
                        )
                    }
            }
        }
    }

    /**
     * Key presence here only means a non-blank QQ app id; reading it triggers the lazy lookup of
     * QQ_ID.
     */
    override fun isProvisionalKey() = !QQ_ID.isNullOrBlank()

    /**
     * QQ has no friends lookup here, so the result is always NOT_SUPPORTED with a null list,
     * posted to the main thread.
     */
    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] QQ is not supported provider.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                    "[getFriends] QQ is not supported provider."
                ), null
            )
        }
    }

    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
    }

    /**
     * Set by login and read later by loginListener, so a second login before the first finishes
     * sends both outcomes to the second caller.
     */
    var listener: ProviderLoginListener? = null

    /**
     * Falls back to the most recent activity tracked by HiveActivity.
     */
    override fun login(listener: ProviderLoginListener) {
        login(HiveActivity.getRecentActivity(), listener)
    }

    /**
     * Checks run in order: app id, then SDK instance, then existing session. Failures in the first
     * two are reported straight to the given listener without going through the main thread.
     */
    fun login(activity: Activity? = HiveActivity.getRecentActivity(), listener: ProviderLoginListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider QQ] Login")
        if (isProvisionalKey() == false) {
            listener.onProviderLoginListener(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }
        if (isQQSdkInitialized() == false) {
            listener.onProviderLoginListener(
                ResultAPI(
                    ResultAPI.Code.AuthV4QQNotInitialized,
                    ""
                )
            )
            return
        }
        // Stored before the SDK call because loginListener reports only through this field.
        this.listener = listener
        // A prior success leaves isLogIn true with a token, which is answered at once with a
        // default ResultAPI. After logout isLogIn is false, so the SDK sign-in runs again even
        // though the token is "" rather than null.
        when (isLogIn && userToken != null) {
            true -> listener.onProviderLoginListener(ResultAPI())
            // With no activity, the elvis reports a login error and returns from login, so the SDK
            // login is never started.
            false -> mTencent!!.login(activity ?: return listener.onProviderLoginListener(ResultAPI(ResultAPI.Code.AuthV4ProviderLoginError, "no activity to sign in from")), "get_user_info", loginListener)
        }
    }

    override fun getProfile() {
        getProfile(null)
    }

    /**
     * The same app id and SDK checks as login; a null listener still runs the lookup but receives
     * no result.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider $idpType] getProfile.")
        when (isProvisionalKey()) {
            false -> {
                listener?.apply {
                    onProviderGetProfileListener(
                        ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.AuthV4ProviderMissingKey,
                            "Provisional key does not exist"
                        )
                    )
                }
                return
            }
            true -> {}
        }
        when (isQQSdkInitialized()) {
            false -> {
                listener?.apply {
                    onProviderGetProfileListener(
                        ResultAPI(
                            ResultAPI.Code.AuthV4QQNotInitialized,
                            ""
                        )
                    )
                }
                return
            }
            true -> {}
        }

        // Builds the request from the Tencent instance's current token, so the profile is fetched
        // for whoever the SDK last signed in.
        mUserInfo = UserInfo(HiveCoreInitializer.getInitContext(), mTencent!!.qqToken)
        mUserInfo!!.getUserInfo(object : IUiListener {
            override fun onComplete(obj: Any) {
                // The SDK callback is moved to the main thread before any result is delivered.
                mainThreadHandler.post {
                    val userInfoJsonObject = obj as JSONObject
                    // A missing "ret" key is reported as an upload-profile failure and ends the
                    // posted block.
                    val result = try {
                        userInfoJsonObject.getInt("ret")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val errorMessage = "[ProviderQQ] Failed to upload profile. $e"
                        listener?.apply {
                            onProviderGetProfileListener(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4QQResponseFailUploadProfile,
                                    errorMessage
                                )
                            )
                        }
                        return@post
                    }

                    // Success needs both ret 0 and a "figureurl" key, yet the image is read from
                    // "figureurl_qq_2". If that key or "nickname" is absent, the catch below
                    // reports the failure.
                    if (result == 0 && userInfoJsonObject.has("figureurl")) {
                        try {
                            userProfileImage =
                                userInfoJsonObject.getString("figureurl_qq_2")
                            userName = userInfoJsonObject.getString("nickname")
                            // After the name and image are stored, the adapter's own getProfile is
                            // called with the same listener.
                            super@AuthV4ProviderQQ.getProfile(listener)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            listener?.apply {
                                onProviderGetProfileListener(
                                    ResultAPI(
                                        ResultAPI.RESPONSE_FAIL,
                                        ResultAPI.Code.AuthV4QQResponseFailUploadProfile,
                                        e.toString()
                                    )
                                )
                            }
                        }
                    } else {
                        // Uses the server's "msg" text when there is one, otherwise the parse
                        // exception's text.
                        var errMsg: String
                        try {
                            errMsg = userInfoJsonObject.getString("msg")
                        } catch (e: JSONException) {
                            errMsg = e.toString()
                        }

                        listener?.apply {
                            onProviderGetProfileListener(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.AuthV4QQResponseFailUploadProfile,
                                    errMsg
                                )
                            )
                        }
                    }
                }
            }

            // Network or SDK errors map to a separate network-error code, unlike the cancel and
            // warning paths.
            override fun onError(uiError: UiError) {
                LoggerImpl.w("[Provider QQ] getProfile failed.")
                mainThreadHandler.post {
                    listener?.apply {
                        onProviderGetProfileListener(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4QQNetworkErrorUploadProfile,
                                uiError.errorMessage
                            )
                        )
                    }
                }
            }

            override fun onCancel() {
                LoggerImpl.w("[Provider QQ] getProfile cancled.")
                mainThreadHandler.post {
                    listener?.apply {
                        onProviderGetProfileListener(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4QQCancelUploadProfile,
                                "[Provider QQ] getProfile cancled."
                            )
                        )
                    }
                }
            }

            // Warnings reuse the cancel code, so callers cannot tell them apart by code, only by
            // message.
            override fun onWarning(arg0: Int) {
                LoggerImpl.w("[Provider QQ] getProfile warning.")
                mainThreadHandler.post {
                    listener?.apply {
                        onProviderGetProfileListener(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4QQCancelUploadProfile,
                                "[Provider QQ] getProfile warning."
                            )
                        )
                    }
                }
            }
        })
    }

    /**
     * Requires the same app id and SDK checks as login before signing out of the Tencent instance.
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider QQ] logout")
        when (isProvisionalKey()) {
            false -> {
                listener.onProviderLogoutListener(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4ProviderMissingKey,
                        "Provisional key does not exist"
                    )
                )
                return
            }
            true -> {}
        }
        when (isQQSdkInitialized()) {
            false -> {
                listener.onProviderLogoutListener(ResultAPI(ResultAPI.Code.AuthV4QQNotInitialized, ""))
                return
            }
            true -> {}
        }

        // The SDK sign-out runs first, then the shared state is cleared below so the next login
        // does not take the already-logged-in path.
        mTencent!!.logout(HiveCoreInitializer.getInitContext())

        // providerAppId is nulled but QQ_ID stays cached, and a later successful login copies it
        // back.
        myProviderInfo.providerUserId = ""
        myProviderInfo.providerAppId = null
        isLogIn = false
        userToken = ""

        // The success result is posted to the main handler and handed to toMainThread inside that
        // post.
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider QQ] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    /**
     * Login results that reach the host activity are routed to the shared loginListener here, so
     * the SDK's answer comes back through the same callbacks as a direct login.
     */
    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request codes used by the Tencent SDK for login results
        if (requestCode == 10102 ||
            requestCode == 11101
        ) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        // Runs for every request code, including the two QQ codes handled above.
        super.onResult(requestCode, resultCode, data)
    }
}
