/*
 * Routes login, logout and activity lifecycle events to per-identity-provider adapters, and
 * supplies the state and helpers that each adapter shares. Every adapter puts itself into a shared
 * map keyed by provider type when it is constructed. The companion's static login, logout and
 * lifecycle methods reach adapters through that map, while getInstance can fetch a provider
 * singleton on demand, first checking for the provider's SDK class where the code requires one.
 * Adapters send results back through small listener interfaces, which are re-posted to the main
 * thread. Adapters read their settings from the app configuration through a key router and a
 * lazily built JSON object.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.galvivo.core.Configuration
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.ProviderType.*
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl

import org.json.JSONObject

/**
 * Subclasses pass their ProviderType to the constructor; that type becomes both the key under
 * which the instance registers itself and the idpType it reports.
 */
abstract class AuthV4ProviderAdapter(providerType: ProviderType) {

    fun interface ProviderLoginListener {
        fun onProviderLoginListener(result: ResultAPI)
    }
    fun interface ProviderLogoutListener {
        fun onProviderLogoutListener(result: ResultAPI)
    }
    fun interface ProviderGetProfileListener {
        fun onProviderGetProfileListener(result: ResultAPI)
    }
    fun interface ProviderFriendsListener {
        fun onProviderFriendsListener(result: ResultAPI, providerUserIdList: ArrayList<String>?)
    }
    fun interface ProviderPlayerIdListener {
        fun onResult(resultAPI: ResultAPI, playerId: String?, authCode: String?)
    }

    companion object {
        /**
         * Filled by the init block of each adapter; a second adapter of the same type overwrites
         * the first. Lifecycle forwarding walks only this map, so an adapter whose singleton was
         * never touched receives no callbacks.
         */
        private val providerMap = HashMap<ProviderType, AuthV4ProviderAdapter>()

        /**
         * Results handed to listeners in this file are queued on the main looper through this
         * handler rather than delivered inline.
         */
        val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

        /**
         * Reports whether a class can be loaded by name; any exception, such as
         * ClassNotFoundException, yields false instead of propagating.
         */
        private fun findClassForName(name: String): Boolean {
            return try {
                Class.forName(name); true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * For QQ, VK, WECHAT, LINE and HUAWEI the singleton is referenced only when the named SDK
         * class loads, so a missing SDK yields null. FACEBOOK comes only from the registry, so it
         * stays null until some adapter of that type has been constructed, and unlisted types also
         * yield null. The first reference to a singleton here constructs it and so registers it in
         * providerMap.
         */
        fun getInstance(providerType: ProviderType): AuthV4ProviderAdapter? {
            var instance: AuthV4ProviderAdapter? = null
            when(providerType) {
                HIVE -> instance = AuthV4ProviderHive
                FACEBOOK -> instance = providerMap[FACEBOOK]
                GOOGLE -> instance = AuthV4ProviderGoogle
                QQ -> {
                    if (findClassForName("com.tencent.tauth.Tencent")) {
                        instance = AuthV4ProviderQQ
                    }
                }
                WEIBO -> instance = AuthV4ProviderWeibo
                VK -> {
                    if (findClassForName("com.vk.api.sdk.VK")) {
                        instance = AuthV4ProviderVk
                    }
                }

                WECHAT -> {
                    if (findClassForName("com.tencent.mm.opensdk.openapi.IWXAPI")) {
                        instance = AuthV4ProviderWeChat
                    }
                }

                APPLE -> instance = AuthV4ProviderApple
                SIGNIN_APPLE -> instance = AuthV4ProviderSignInApple
                LINE -> {
                    if (findClassForName("com.linecorp.linesdk.api.LineApiClientBuilder")) {
                        instance = AuthV4ProviderLine
                    }
                }

                TWITTER -> instance = AuthV4ProviderTwitter
                WEVERSE -> instance = AuthV4ProviderWeverse

                HUAWEI -> {
                    if (findClassForName("com.huawei.hms.support.account.AccountAuthManager")) {
                        instance = AuthV4ProviderHuawei
                    }
                }

                GOOGLE_PLAY_GAMES -> instance = AuthV4ProviderGooglePlayGames

                else -> { }
            }
            return instance
        }


        /**
         * Calls logout on every provider type that getInstance resolves, which constructs and
         * registers each available singleton as a side effect. Per-provider results are discarded,
         * exceptions are logged and skipped, and the listener gets a success ResultAPI posted at
         * once, without waiting for the individual logouts to report back.
         */
        fun allLogout(listener: ProviderLogoutListener) {
            LoggerImpl.i(AuthV4.TAG, "AuthV4ProviderAdapter.allLogout()")

            ProviderType.values().forEach {
                runCatching {
                    getInstance(it)?.logout(object: ProviderLogoutListener {
                        override fun onProviderLogoutListener(result: ResultAPI) {}
                    })
                }.onFailure { exception ->
                    LoggerImpl.w(AuthV4.TAG, "ProviderImpl all logout exception: ${exception.message}")
                }
            }

            toMainThread(ResultAPI(), listener)
        }


        /**
         * Checks the registry first and falls back to getInstance. When neither yields an adapter,
         * the listener gets DEVELOPER_ERROR with CommonLibraryMissing. Otherwise the adapter's own
         * result is re-posted to the main thread, even if the adapter calls back from another
         * thread.
         */
        fun login(providerType: ProviderType, listener: ProviderLoginListener) {
            var instance: AuthV4ProviderAdapter? = providerMap[providerType]
            if (instance == null)
                instance = getInstance(providerType)

            if (null == instance) {
                val message = "[login] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, message)
                toMainThread(ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing, message), listener)
                return
            }
            instance.login(object: ProviderLoginListener {
                override fun onProviderLoginListener(result: ResultAPI) {
                    toMainThread(result, listener)
                }
            })
        }
        /**
         * Same lookup and failure path as login, applied to a single provider's logout.
         */
        fun logout(providerType: ProviderType, listener: ProviderLogoutListener) {
            var instance: AuthV4ProviderAdapter? = providerMap[providerType]
            if (instance == null)
                instance = getInstance(providerType)

            if (null == instance) {
                val message = "[logout] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, message)
                toMainThread(ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing, message), listener)
                return
            }
            instance.logout(object: ProviderLogoutListener {
                override fun onProviderLogoutListener(result: ResultAPI) {
                    toMainThread(result, listener)
                }
            })
        }


        /**
         * Activity LifeCycle
         */
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Like every forwarder below, this reaches only adapters already in providerMap; the
            // Activity argument is not passed on to them.
            providerMap.values.forEach { it.onCreate(savedInstanceState) }
        }

        fun onActivityDestroyed() {
            providerMap.values.forEach { it.onDestroy() }
        }

        fun onActivityNewIntent(intent: Intent?) {
            providerMap.values.forEach { it.onNewIntent(intent) }
        }

        fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
            providerMap.values.forEach { it.onResult(requestCode, responseCode, intent) }
        }

        fun onActivityResumed(activity: Activity) {
            providerMap.values.forEach { it.onResume() }
        }

        fun onActivitySaveInstanceState(outState: Bundle?) {
            providerMap.values.forEach { it.onSaveInstanceState(outState) }
        }

        fun onActivityStarted() {
            providerMap.values.forEach { it.onStart() }
        }

        fun onActivityStopped() {
            providerMap.values.forEach { it.onStop() }
        }


        /**
         * 인증 결과를 mainthread에 전달
         */
        fun toMainThread(result: ResultAPI, loginListener: ProviderLoginListener?) = toMainThread(result, loginListener, null)
        fun toMainThread(result: ResultAPI, logoutListener: ProviderLogoutListener?) = toMainThread(result, null, logoutListener)
        /**
         * Exactly one listener is expected to be non-null. When loginListener is set, its call
         * returns Unit, which is non-null, so the elvis branch for logoutListener never runs; with
         * both null, nothing is called.
         */
        private fun toMainThread(result: ResultAPI, loginListener: ProviderLoginListener?, logoutListener: ProviderLogoutListener?) {
            mainThreadHandler.post {
                loginListener?.onProviderLoginListener(result) ?: logoutListener?.onProviderLogoutListener(result)
            }
        }
    }

    /* Member. */
    var myProviderInfo = ProviderInfo(providerType)
        internal set
    val idpType get() = myProviderInfo.providerType
    val idpAppId get() = myProviderInfo.providerAppId
    open val userId get() = myProviderInfo.providerUserId
    open var userToken: String? = null
    open var userName: String? = null
        internal set
    open var userProfileImage: String? = null
        internal set
    open var userCode: String? = null

    open var isLogIn: Boolean = false
        internal set
    /**
     * Empty unless a subclass overrides it.
     */
    open val authSDKVersion get() = ""


    /**
     * Scans the configuration's idp_email_collection array for the first object whose idp equals
     * this provider's type value, and returns that entry's state. Only the strings 1, true and
     * TRUE count as enabled, so a state of True or yes gives false. With no metadata, no array or
     * no matching entry, the result is false.
     */
    private fun getProviderEmailState(): Boolean {
        var ret = false
        Configuration.metaData?.run {
            optJSONArray("idp_email_collection")?.run {
                for (idx in 0 until length()) {
                    optJSONObject(idx)?.run {
                        if (optString("idp") == idpType.value) {
                            ret = when (optString("state")) {
                                "1", "true", "TRUE" -> true
                                else -> false
                            }
                            LoggerImpl.d("[Provider $idpType] getProviderEmailState: $ret")
                            return ret
                        }
                    }
                }
            }
        }
        return ret
    }

    /**
     * Recomputed from configuration on every read; nothing is cached.
     */
    val idpGetEmailState get() = getProviderEmailState()

    /**
     * Implementation 에 맞는 key 를 call 하기 위한 라우터
     */
    protected open fun getProviderFromHiveConfig(): JSONObject =
        ConfigurationImpl.getProviderFromHiveConfig(providerKeyChecker(idpType.value))

    /**
     * Built on first access and then kept, so configuration changes made after that are not seen.
     * Subclasses change the source by overriding getProviderFromHiveConfig.
     */
    protected val providerJsonObject: JSONObject by lazy {
        getProviderFromHiveConfig()
    }

    /**
     * True when AuthV4Impl holds a listener, the same listener notifyChangedProviderInfo reports
     * to.
     */
    protected fun isSetCheckProviderListener(): Boolean {
        return AuthV4Impl.checkProviderListener != null
    }

    /**
     * The configuration key for SIGNIN_APPLE is signinwithapple; every other type uses its own
     * value unchanged.
     */
    private fun providerKeyChecker(idpType: String) = when (idpType) {
        SIGNIN_APPLE.value -> "signinwithapple"
        else -> idpType
    }

    /* Init. */
    init {
        // Runs during construction of each subclass; for object singletons that happens on first
        // reference, which is why getInstance and allLogout fill the map.
        providerMap[myProviderInfo.providerType] = this
    }


    /**
     * Impl OverRide.
     */
    // Activity LifeCycle
    open fun onCreate(savedInstanceState: Bundle?){}
    /**
     * Lifecycle hooks default to doing nothing, so a subclass overrides only the ones its SDK
     * needs.
     */
    open fun onDestroy(){}
    open fun onNewIntent(intent: Intent?) {}
    open fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {}
    open fun onResume(){}
    open fun onSaveInstanceState(outState: Bundle?){}
    open fun onStart(){}
    open fun onStop(){}

    abstract fun isProvisionalKey(): Boolean
    abstract fun login(listener: ProviderLoginListener)
    abstract fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean)
    abstract fun logout(listener: ProviderLogoutListener)
    /**
     * The default check looks only at userProfileImage. A value starting with http, which includes
     * https, gives success; null, empty or any other prefix gives INVALID_SESSION with
     * AuthV4ProfileResponseFail. The result is posted to the main thread and dropped when listener
     * is null.
     */
    open fun getProfile(listener: ProviderGetProfileListener?) {
        val result: ResultAPI
        if (userProfileImage?.startsWith("http") == true) {
            result = ResultAPI()
        } else {
            val message = "[Provider $idpType] - getProfile : userProfileImage is null or blank."
            LoggerImpl.w(message)

            result = ResultAPI(
                ResultAPI.INVALID_SESSION,
                ResultAPI.Code.AuthV4ProfileResponseFail,
                message
            )
        }

        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(result)
        }
    }

    /**
     * Without a listener the check still runs and logs, but nothing receives the result.
     */
    open fun getProfile() = getProfile(null)

    abstract fun getFriends(listener: ProviderFriendsListener)

    /**
     * Update Provider Info
     */
    protected fun notifyChangedProviderInfo(providerInfo: ProviderInfo) {
        // Does nothing when no listener is registered; otherwise it reports a success ResultAPI
        // together with the given info.
        AuthV4Impl.checkProviderListener?.let {
            it.onDeviceProviderInfo(ResultAPI(), providerInfo)
        }
    }
}
