/*
 * Signs users in with WeChat through the WeChat OpenSDK. login sends a SendAuth request, and the
 * host activity must pass its intents to onActivityCreated or onActivityNewIntent so that
 * mIWXAPILoginHandler receives the reply. An OK reply whose state is "login" has its code
 * exchanged for tokens on a background HandlerThread, and getAccessTokenListener then reports to
 * the saved login listener on the main thread. getProfile checks the shared token with the server,
 * refreshes it if that check fails, then loads user info. providerLoginListener also marks a login
 * in progress and is cleared when each path finishes.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.widget.Toast

import com.galvivo.core.Network
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AuthV4ProviderWeChat : AuthV4ProviderAdapter(AuthV4.ProviderType.WECHAT) {

    /**
     * Keys looked up in providerJsonObject for the app id and the secret.
     */
    private const val KEY_id: String = "@id"
    private const val KEY_secret: String = "@secret"

    /**
     * Normally yields the fixed string; only if that throws does it probe the classpath for
     * WXAPIFactory and report "imported" or "not imported".
     */
    override val authSDKVersion: String get() = try {
        "android 6.8.0"
    } catch (t: Throwable) {
        runCatching {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory")
            "imported"
        }.getOrDefault("not imported")
    }

    /**
     * Reads the access token held in mWeChatAccessToken, or an empty string when there is none;
     * the setter stores into the base class property, which this getter does not read.
     */
    override var userToken: String?
        get() = mWeChatAccessToken.mAccessToken ?: ""
        set(value) { super.userToken = value }

    /**
     * Friends are not available for this provider, so the listener always gets NOT_SUPPORTED and a
     * null list, posted to the main thread.
     */
    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] WeChat is not supported provider.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[getFriends] WeChat is not supported provider."
                ),
                null
            )
        }
    }

    /**
     * Delegates to the listener form with no listener, so the profile is loaded but no caller is
     * told the result.
     */
    override fun getProfile() {
        getProfile(null)
    }

    /**
     * Read once, on first use, and also copied into myProviderInfo.providerAppId at that point; it
     * is empty when the key is absent.
     */
    private val WECHAT_ID: String by lazy {
        providerJsonObject.optString(KEY_id, "").also { myProviderInfo.providerAppId = it }
    }

    // The secret from the core configuration wins; blank falls back to the provider JSON.
    private val WECHAT_SECRET: String by lazy {
        com.galvivo.core.Configuration.wechatSecret.takeIf { it.isNotBlank() }
            ?: providerJsonObject.optString(KEY_secret, "")
    }

    ///////////////////////////////////////////////////////////////////////
    //                          Initialization
    ///////////////////////////////////////////////////////////////////////

    override fun isProvisionalKey(): Boolean = WECHAT_ID.isNotBlank() && WECHAT_SECRET.isNotBlank()

    /**
     * Evaluated once, when the object is initialized. It is true only when both id and secret are
     * non-blank; otherwise the thrown exception is logged and the result is false. Evaluating it
     * here forces WECHAT_ID and WECHAT_SECRET to resolve during initialization.
     */
    private val isWeChatInitialized: Boolean = try {
        if (!isProvisionalKey()) {
            throw Exception("WeChat ID is empty.")
        }
        IWXAPI::class.java
        true
    } catch (e: Exception) {
        LoggerImpl.w("WeChatImpl", e.toString())
        false
    }

    /**
     * Created on first use with the app id and registered under it; it is only reached after
     * isWeChatInitialized has been checked.
     */
    private val iwxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(Configuration.context, WECHAT_ID, false).apply {
            registerApp(WECHAT_ID)
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //                          INTERFACE
    ///////////////////////////////////////////////////////////////////////

    interface AccessTokenListener {
        fun onGetAccessToken(resultApi: ResultAPI)
        fun onRefreshAccessToken(resultApi: ResultAPI)
    }

    /**
     * Reports the outcome of the user info request, called on the background thread that performed
     * it.
     */
    interface UserInfoListener {
        fun onGetUserInfo(resultApi: ResultAPI)
    }

    ///////////////////////////////////////////////////////////////////////
    //                          WeChatAccessToken
    ///////////////////////////////////////////////////////////////////////

    private class WeChatAccessToken : DataModel() {

        /**
         * Fields mirror the token endpoint JSON; updateMembers fills them and resetAllMembers
         * clears them.
         */
        var mAccessToken: String? = null
        var mExpiresIn:   Int     = 0
        var mRefreshToken:String? = null
        var mOpenId:      String? = null
        var mScope:       String? = null
        var mUnionId:     String? = null
        var mValidity:    Boolean = false

        /**
         * Exchanges the authorization code for tokens. Each call starts a new HandlerThread, runs
         * the blocking request on its looper, calls the listener there and then quits. Every
         * failure (a non-success response, a missing body, bad JSON or missing fields) collapses
         * to AuthV4WechatResponseFailLogin.
         */
        fun getAccessToken(code: String, listener: AccessTokenListener) {
            HandlerThread("WeChatGetAccessToken")
                .apply {
                    start()
                    val handler = Handler(looper)
                    handler.post {
                        // appid, secret, code and grant_type are sent as URL query parameters of a
                        // GET request.
                        val url = Request("https://api.weixin.qq.com/sns/oauth2/access_token",
                                Request.MethodType.GET, mutableMapOf(),
                                Request.ContentType.URL_ENCODING)
                        url.addUrlParam("appid", WECHAT_ID)
                        url.addUrlParam("secret", WECHAT_SECRET)
                        url.addUrlParam("code", code)
                        url.addUrlParam("grant_type", "authorization_code")
                        // Network.sync blocks until the response arrives, and it runs on the
                        // worker's looper, not the caller's thread.
                        val response = Network.sync(url)
                        listener.onGetAccessToken(
                            if (response.isSuccess && response?.content != null) {
                            try {
                                // If updateMembers returns false the value is null, which falls
                                // through to the elvis default failure below.
                                if (updateMembers(JSONObject(String(response.content!!)))) ResultAPI() else null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else {
                            null
                        } ?: ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, ""))
                        // quit stops the looper after this single posted task, so the thread lives
                        // for one request.
                        quit()
                    }
                }
        }

        // @Description: don't use Handler.post()
        private fun refreshAccessToken(listener: AccessTokenListener) {
            // Runs synchronously on the calling thread; its only caller is the worker posted by
            // refreshAccessTokenIfRequired. A missing refresh token is sent as an empty string.
            val url: Request = Request("https://api.weixin.qq.com/sns/oauth2/refresh_token",
                Request.MethodType.GET, mutableMapOf(), Request.ContentType.URL_ENCODING
            )
            url.addUrlParam("appid", WECHAT_ID)
            url.addUrlParam("grant_type", "refresh_token")
            url.addUrlParam("refresh_token", mRefreshToken ?: "")
            val response: Response = Network.sync(url)
            // On success, updateMembers replaces every token field with the refreshed values. If
            // updateMembers ran and failed, all fields are left cleared. Failure is reported as
            // AuthV4WechatResponseFailUserInfo.
            listener.onRefreshAccessToken(
                if (response.isSuccess && response?.content != null) {
                    try {
                        if (updateMembers(JSONObject(String(response.content!!)))) ResultAPI() else null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                } ?: ResultAPI(
                    ResultAPI.UNKNOWN,
                    ResultAPI.Code.AuthV4WechatResponseFailUserInfo, ""
                )
            )
        }

        /**
         * Asks the server whether the stored access token is still valid for the stored open id.
         * It returns true only when errcode is 0 and errmsg is exactly "ok". A network failure, a
         * missing key or bad JSON gives false, and the caller then attempts a refresh.
         */
        private fun verifyAccessToken(): Boolean {
            var result = false
            val url = Request("https://api.weixin.qq.com/sns/auth",
                Request.MethodType.GET, mutableMapOf(), Request.ContentType.URL_ENCODING)
            url.addUrlParam("access_token", mAccessToken ?: "")
            url.addUrlParam("openid", mOpenId ?: "")
            val response = Network.sync(url)
            if (response.isSuccess && response?.content != null) {
                try {
                    val jsonObject = JSONObject(String(response.content!!))
                    val errCode: Int = jsonObject.getInt("errcode")
                    val errMsg: String = jsonObject.getString("errmsg")
                    if (0 == errCode && errMsg != null && "ok" == errMsg ) {
                        result = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }

        /**
         * Runs the verify step and, if needed, the refresh step on a new HandlerThread, keeping
         * both blocking calls off the caller's thread. Exactly one onRefreshAccessToken is
         * delivered before quit. A token that is still valid reports success with a message
         * instead of refreshing.
         */
        fun refreshAccessTokenIfRequired(listener: AccessTokenListener) {
            HandlerThread("WeChatRefreshAccessTokenIfRequired")
                .apply {
                    start()
                    val handler = Handler(looper)
                    handler.post {
                        if (!verifyAccessToken()) {
                            refreshAccessToken(listener)
                        } else {
                            listener.onRefreshAccessToken(ResultAPI(ResultAPI.Code.Success, "You don't need to update access_token"))
                        }
                        quit()
                    }
                }
        }

        /**
         * Clears every token field; logout uses it to drop the session.
         */
        fun resetAllMembers() {
            mAccessToken = null
            mExpiresIn = 0
            mRefreshToken = null
            mOpenId = null
            mScope = null
            mUnionId = null
            mValidity = false
        }

        /**
         * Clears first, then fills from the JSON. access_token, expires_in, refresh_token, openid
         * and scope are required, and if any is missing the catch clears everything again and
         * returns false, so no partial token is kept. unionid is optional and becomes an empty
         * string when absent.
         */
        fun updateMembers(jsonObject: JSONObject): Boolean {
            resetAllMembers()
            try {
                mAccessToken = jsonObject.getString("access_token")
                mExpiresIn = jsonObject.getInt("expires_in")
                mRefreshToken = jsonObject.getString("refresh_token")
                mOpenId = jsonObject.getString("openid")
                mScope = jsonObject.getString("scope")
                mUnionId         = jsonObject.optString("unionid")
            } catch (e: JSONException) {
                e.printStackTrace()
                resetAllMembers()
                return false
            }
            return true
        }
    }


    ///////////////////////////////////////////////////////////////////////
    //                          UserInfo
    ///////////////////////////////////////////////////////////////////////

    private class UserInfo : DataModel() {

        /**
         * Fields mirror the userinfo JSON; the profile code reads only mHeadimgurl and mNickname.
         */
        var          mOpenID:      String? = null
        var          mUnionID:     String? = null
        internal var mNickname:    String? = null
        internal var mSex:         Int     = 0
        internal var mProvince:    String? = null
        internal var mCity:        String? = null
        internal var mCountry:     String? = null
        internal var mHeadimgurl:  String? = null
        internal var mPrivileges: JSONArray? = null

        /**
         * Chains two background steps. It first calls refreshAccessTokenIfRequired and then, only
         * on success, starts a daemon HandlerThread that calls the userinfo endpoint with the
         * current token and open id. The listener runs on that worker thread, or on the refresh
         * worker when the refresh fails.
         */
        fun getUserInfo(accessToken: WeChatAccessToken, listener: UserInfoListener) {
            accessToken.refreshAccessTokenIfRequired(object : AccessTokenListener {

                // The refresh path never calls this method, so it is left empty.
                override fun onGetAccessToken(resultApi: ResultAPI) {
                    // nothing
                }

                override fun onRefreshAccessToken(resultApi: ResultAPI) {
                    if (resultApi.isSuccess) {
                        HandlerThread("WeChatGetUserInfo")
                            .apply {
                                // As a daemon thread it does not keep the JVM alive; Thread
                                // requires the flag to be set before start.
                                isDaemon = true
                                start()
                                val handler = Handler(looper)
                                handler.post {
                                    val url = Request("https://api.weixin.qq.com/sns/userinfo",
                                            Request.MethodType.GET, mutableMapOf(),
                                            Request.ContentType.URL_ENCODING)
                                    // The token object is read after the refresh step, so a
                                    // refreshed token and open id are used.
                                    url.addUrlParam("access_token", accessToken.mAccessToken ?: "")
                                    url.addUrlParam("openid",       accessToken.mOpenId ?: "")
                                    val response = Network.sync(url)
                                    listener.onGetUserInfo(if (response.isSuccess && response?.content != null) {
                                                                try {
                                                                    // Same pattern as the token calls: a false parse
                                                                    // result or an exception ends in the
                                                                    // AuthV4WechatResponseFailUserInfo default.
                                                                    if (updateUserInfo(JSONObject(String(response.content!!)))) ResultAPI() else null
                                                                } catch (e: Exception) {
                                                                    e.printStackTrace()
                                                                    null
                                                                }
                                                            } else {
                                                                null
                                            } ?: ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailUserInfo, ""))
                                }
                                // A second post queues quit behind the request task, so the looper
                                // stops only after the listener has run.
                                handler.post { quit() }
                            }
                    } else {
                        // A failed refresh is reported without calling the userinfo endpoint.
                        listener.onGetUserInfo(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailUserInfo, ""))
                    }
                }
            })
        }

        private fun resetAllMembers() {
            mOpenID      = null
            mNickname    = null
            mSex         = 0
            mProvince    = null
            mCity        = null
            mCountry     = null
            mHeadimgurl  = null
            mPrivileges  = null
            mUnionID     = null
        }

        /**
         * Clears, then parses. Every key is required here, including unionid and the privilege
         * array; any missing one clears all fields and returns false. For example, a reply without
         * unionid fails the whole profile, and getProfile then reports failure.
         */
        fun updateUserInfo(jsonObject: JSONObject): Boolean {
            return try {
                resetAllMembers()
                mOpenID       = jsonObject.getString("openid")
                mNickname     = jsonObject.getString("nickname")
                mSex          = jsonObject.getInt("sex")
                mProvince     = jsonObject.getString("province")
                mCity         = jsonObject.getString("city")
                mCountry      = jsonObject.getString("country")
                mHeadimgurl   = jsonObject.getString("headimgurl")
                mPrivileges   = jsonObject.getJSONArray("privilege")
                mUnionID      = jsonObject.getString("unionid")
                true
            } catch (e: JSONException) {
                e.printStackTrace()
                resetAllMembers()
                false
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //                          Listener
    ///////////////////////////////////////////////////////////////////////

    private var providerLoginListener:  ProviderLoginListener?  = null
    /**
     * Held only while one logout call runs; a non-null value makes an overlapping logout report
     * IN_PROGRESS.
     */
    private var providerLogoutListener: ProviderLogoutListener? = null

    /**
     * A single UserInfo reused by every getProfile call; each response overwrites it.
     */
    private val myInfo: UserInfo by lazy {
        UserInfo()
    }

    /**
     * Receives the code exchange result on the worker thread and posts to the main thread before
     * touching login state. On success it records the open id as the provider user id and marks
     * the provider as logged in. In either case it clears providerLoginListener so that the next
     * login can start. If no login is pending, it does nothing.
     */
    private val getAccessTokenListener: AccessTokenListener by lazy {
        object : AccessTokenListener {

            override fun onRefreshAccessToken(resultApi: ResultAPI) {
                // nothing
            }

            override fun onGetAccessToken(resultApi: ResultAPI) {
                mainThreadHandler.post {
                providerLoginListener?.let { theListener ->
                    if (resultApi.isSuccess) {
                        myProviderInfo.providerUserId  = mWeChatAccessToken.mOpenId ?: ""
                        myProviderInfo.providerAppId   = WECHAT_ID
                        isLogIn = true
                        toMainThread(ResultAPI(), theListener)
                    } else {
                        toMainThread(ResultAPI
                                    (ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, ""),
                                    theListener
                                    )
                    }
                    providerLoginListener = null
                }
                }
            }
        }
    }

    // Handles the SendAuth response delivered through iwxApi.handleIntent.
    private val mIWXAPILoginHandler: IWXAPIEventHandler by lazy {
        // Every branch except OK with state "login" reports failure and clears
        // providerLoginListener at once. That one branch leaves the listener set until
        // getAccessTokenListener finishes, so the login stays marked in progress during the token
        // exchange.
        object :  IWXAPIEventHandler {

            override fun onReq(baseReq: BaseReq) {
                //nothing
            }

            override fun onResp(baseResp: BaseResp) {

                if (baseResp is SendAuth.Resp) {
                    val code = (baseResp as SendAuth.Resp).code
                    val state = baseResp.state
                    when (baseResp.errCode) {
                        BaseResp.ErrCode.ERR_OK -> {
                            // The state must echo the "login" value set in login; any other value
                            // ends the pending login with a state error.
                            if (state != null && state == "login") {
                                mWeChatAccessToken.getAccessToken(code, getAccessTokenListener)
                            } else {
                                providerLoginListener?.let { toMainThread(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, "Response's state error"), it) }
                                providerLoginListener = null
                            }
                        }
                        // A user cancel is reported as UNKNOWN with the message "User Canceled",
                        // not as a separate code.
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            providerLoginListener?.let { toMainThread(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, "User Canceled"), it)}
                            providerLoginListener = null
                        }
                        else -> {
                            // Any other error code is placed in the message: an errCode of N gives
                            // "Error Code (N)".
                            providerLoginListener?.let { toMainThread(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4WechatResponseFailLogin, "Error Code (${baseResp.errCode})"), it) }
                            providerLoginListener = null
                        }
                    }

                } else {
                    // A response of any other type is not a SendAuth reply, yet it still ends a
                    // pending login.
                    providerLoginListener?.let { toMainThread(ResultAPI(ResultAPI.Code.AuthV4WechatNotSupportedRequest,"Response is Not a member of SendAuth."), it) }
                    providerLoginListener = null
                }
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////
    //                          Implement
    ///////////////////////////////////////////////////////////////////////

    private val mWeChatAccessToken: WeChatAccessToken by lazy {
        // A single token holder shared by login, logout, getProfile and userToken, created on
        // first use.
        WeChatAccessToken()
    }


    /**
     * Checks run in order: keys, then a pending login, then SDK initialization. The pending check
     * runs before the new listener is stored, so a second call while one is waiting gets
     * IN_PROGRESS and the first keeps its listener. sendReq only hands off to the WeChat app; the
     * result arrives later through the activity callbacks.
     */
    override fun login(listener: ProviderLoginListener) {

        if (!isProvisionalKey()) {
            toMainThread(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"), listener)
            return
        }

        providerLoginListener?.let {
            toMainThread(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4WechatInProgress, ""), listener)
            return
        }

        if (!isWeChatInitialized) {
            toMainThread(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4WechatResponseError, "need WX initialize"), listener)
            providerLoginListener = null
            return
        }

        // Stored before sendReq because mIWXAPILoginHandler reads it when the reply arrives.
        providerLoginListener = listener

        val req: SendAuth.Req = SendAuth.Req()
        // Requests the user-info scope; onResp checks the state value again.
        req.scope = "snsapi_userinfo"
        req.state = "login"
        @Suppress("DEPRECATED")
        val sendReq: Boolean = iwxApi.sendReq(req)
    
        // When the request cannot be sent, the reason is narrowed: first a missing app, then an
        // app whose reported API level is below the required value, otherwise unknown. The
        // listener is then cleared so that another login can start.
        if (!sendReq) {
            if (!iwxApi.isWXAppInstalled()) {
                toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4WechatNotSupportedRequest, "WX App is not installed"), listener)
            } else if (iwxApi.wxAppSupportAPI  < 0x22000001) {
                toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4WechatNotSupportedRequest, "Request is not supported by this version of WX App"), listener)
            } else {
                toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4WechatResponseError, "not supported (Unknown reason)"), listener)
            }
            providerLoginListener = null
        }

        // Shows a toast with the sendReq result, only when logging is enabled.
        if (Configuration.useLog) {
            Toast.makeText(HiveActivity.recentActivity, "sendReq(req) result = ${sendReq}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Accepts a listener only when none is held, and passing null always clears it; it returns
     * false when a listener is already held.
     */
    private fun setProviderLogoutListener(listener: ProviderLogoutListener?): Boolean {
        return if (null == listener || null == providerLogoutListener) {
            providerLogoutListener = listener
            true
        } else {
            false
        }
    }

    /**
     * Clears local state only: the provider ids, the tokens and the logged-in flag. No WeChat
     * server call is made. The listener is held across these synchronous steps and released at the
     * end.
     */
    override fun logout(listener: ProviderLogoutListener) {
        if (!setProviderLogoutListener(listener)) {
            toMainThread(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4WechatInProgress, ""), listener)
            return
        }
        LoggerImpl.w(AuthV4.TAG, "[Logout] WeChat is not supported provider.")
        myProviderInfo.providerUserId = ""
        myProviderInfo.providerAppId  = null
        mWeChatAccessToken.resetAllMembers()
        isLogIn = false
        toMainThread(ResultAPI(), providerLogoutListener)
        setProviderLogoutListener(null)
    }

    /**
     * The remove flag is ignored, so this behaves like the one-argument logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    /**
     * Applies the same key and initialization checks as login and reports them on the main thread.
     * Otherwise it loads user info in the background. On success it copies the image and name into
     * the base fields and lets the base getProfile report. On failure it calls the listener
     * directly on the worker thread.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        if (!isProvisionalKey()) {
            mainThreadHandler.post {
                val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
                listener?.onProviderGetProfileListener(resultApi)
            }
            return
        }

        if (!isWeChatInitialized) {
            mainThreadHandler.post {
                listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4WechatResponseError, "need WX initialize"))
            }
            return
        }

        myInfo.getUserInfo(mWeChatAccessToken, object : UserInfoListener {
            override fun onGetUserInfo(resultApi: ResultAPI) {
                if (resultApi.isFailure) {
                    listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.Code.AuthV4WechatResponseFailLogin,""))
                    return
                }
                userProfileImage = myInfo.mHeadimgurl ?: ""
                userName         = myInfo.mNickname ?: ""
                super@AuthV4ProviderWeChat.getProfile(listener)
            }
        })
    }

    ///////////////////////////////////////////////////////
    //        Activity Lifecycle Callback Methods.
    ///////////////////////////////////////////////////////

    fun onActivityCreated(activity: Activity) {
        // The host activity calls this so that a WeChat reply carried by its launch intent reaches
        // mIWXAPILoginHandler. It returns early when the SDK was not initialized, so in that case
        // iwxApi is not created here.
        LoggerImpl.i("WeChat", "WeChatImpl : onActivityCreated")
        if (!isWeChatInitialized) {
            return
        }
        LoggerImpl.i("WeChat", "iwxApi.handleIntent : ${iwxApi.handleIntent(activity.intent, mIWXAPILoginHandler)}")
    }

    fun onActivityNewIntent(intent: Intent) {
        // The same routing, for intents delivered to an activity that is already running.
        LoggerImpl.i("WeChat", "WeChatImpl : onActivityNewIntent")
        if (!isWeChatInitialized) {
            return
        }
        LoggerImpl.i("WeChat", "iwxApi.handleIntent : ${iwxApi.handleIntent(intent, mIWXAPILoginHandler)}")
    }
}
