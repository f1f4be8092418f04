/*
 * A facade object whose properties and methods read and write configuration held in
 * ConfigurationImpl, mostly passing values straight through. Its nested enums mirror the core
 * configuration enums, and conversion in either direction matches on the string value. Several
 * settings have both a plain getX() function and a property whose getter is renamed with @JvmName;
 * the rename keeps the two from clashing as JVM methods. updateGameLanguage and updateServerId
 * store the new value first, then notify push and the promotion module, so both read the updated
 * setting. The context property picks the most recent HiveActivity once activity tracking is
 * initialized, and otherwise the context stored at init.
 */
package com.galvivo

import android.content.Context
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.push.PushImpl
import org.json.JSONArray
import java.util.Locale

object Configuration {
    @JvmStatic
    val TAG = Configuration::class.java.simpleName

    /**
     * Looked up once, on first access, by the interface's class name. The as? cast yields null
     * when no module is registered or the module is not a HivePromotion. lazy caches that null as
     * well, so later calls skip promotion updates without looking the module up again.
     */
    private val hivePromotion: HivePromotion? by lazy {
        HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion
    }

    enum class ZoneType(val value: String) {
        REAL("real"),
        SANDBOX("sandbox");
        companion object {
            /**
             * Linear, case-sensitive scan over the entries; any unmatched string falls back to
             * REAL. For example, "sandbox" gives SANDBOX, while "Sandbox" or "test" give REAL.
             */
            fun getEnum(value: String) : ZoneType {
                for (type in values()) {
                    if (value == type.value) return type
                }
                return REAL
            }
        }
    }

    enum class HiveTheme(val value: String) {
        HiveLight("hiveLight"),
        HiveDark("hiveDark");

        companion object {
            /**
             * Same lookup as ZoneType, falling back to HiveLight. "hiveDark" gives HiveDark;
             * "hivedark" gives HiveLight, because the match is case-sensitive.
             */
            fun getEnum(value: String) : HiveTheme {
                for (theme in values()) {
                    if (theme.value == value) return theme
                }
                return HiveLight
            }
        }

        /**
         * Lowercases with Locale.US so the result does not depend on the device locale. "hiveDark"
         * becomes "hivedark".
         */
        val lowerCaseValue: String
            get() {
                return value.lowercase(Locale.US)
            }
    }

    @Deprecated("4.16.2, GCPSDK4-906")
    enum class HIVEPermissionType(val value: String) {
        SDWRITE("sdwrite");
    }

    enum class HIVECustomUIType(val value: String) {
        SIGN_IN("signIn"),
        CONNECT("connect"),
        ACHIEVEMENT("achievement"),
        SYNC_ACCOUNT("syncAccount");
    }

    /**
     * Keys accepted by setConfigurations; each entry's value string is the name used in its log
     * line.
     */
    enum class HiveConfigType(val value: String) {
        googleServerClientId("googleServerClientId"),
        googlePlayGamesServerClientId("googlePlayGamesServerClientId"),
        wechatSecret("wechatSecret"),
        wechatPaymentKey("wechatPaymentKey"),
        adjustKey("adjustKey"),
        singularKey("singularKey"),
        appsflyerKey("appsflyerKey"),
        airbridgeKey("airbridgeKey"),
        airbridgeAppName("airbridgeAppName"),
        airbridgeSecretId("airbridgeSecretId"),
        airbridgeSecret("airbridgeSecret"),
        dmmSecretKey("dmmSecretKey"),
        dmmClientId("dmmClientId"),
        dmmClientSecret("dmmClientSecret");
    }

    enum class HiveLanguage(val value: String) {
        LanguageAR("ar"),
        LanguageDE("de"),
        LanguageEN("en"),
        LanguageES("es"),
        LanguageFR("fr"),
        LanguageIN("in"),
        LanguageIT("it"),
        LanguageJA("ja"),
        LanguageKO("ko"),
        LanguagePT("pt"),
        LanguageRU("ru"),
        LanguageTH("th"),
        LanguageTL("tl"),
        LanguageTR("tr"),
        LanguageVI("vi"),
        LanguageZHS("zh-hans"),
        LanguageZHT("zh-hant");
        companion object {
            /**
             * Unmatched codes fall back to LanguageEN. Plain "zh" therefore becomes English, since
             * only "zh-hans" and "zh-hant" are listed, and "JA" misses "ja" because case matters.
             */
            fun getEnum(value: String) : HiveLanguage {
                for (language in values()) {
                    if (language.value == value) return language
                }
                return LanguageEN
            }
        }
    }

    /**
     * Receives the outcome of getMetaData as a ResultAPI plus the data as a string.
     */
    interface GetMetaDataListener {
        fun onGetMetaData(result: ResultAPI, data: String)
    }

    enum class GoogleSignInMethod(val value: String) {
        GoogleSignIn("googleSignIn"),
        GoogleCredentialSignIn("googleCredentialSignIn");
        companion object {
            /**
             * Falls back to GoogleSignIn for any unknown method name.
             */
            fun getEnum(value: String) : GoogleSignInMethod {
                for (method in values()) {
                    if (value == method.value) return method
                }
                return GoogleSignIn
            }
        }
    }

    fun getAgeGateU13() = ageGateU13
    @get:JvmName("ageGateU13Value")
    @JvmStatic
    var ageGateU13
        get() = ConfigurationImpl.ageGateU13
        set(value) {
            ConfigurationImpl.ageGateU13 = value
        }

    @JvmStatic
    var legalGuardianConsentAgree: Boolean
        get() = ConfigurationImpl.legalGuardianConsentAgree
        /**
         * The private setter ignores its argument, so the value can only change inside
         * ConfigurationImpl; outside callers cannot set it at all.
         */
        private set(value) {
            // Setting has no effect
        }

    @JvmStatic
    var ageGateU16Agree: Boolean
        get() = ConfigurationImpl.ageGateU16Agree
        private set(value) {
            // Setting has no effect
        }

    @JvmStatic
    var analyticsQueueLimit
        get() = ConfigurationImpl.analyticsQueueLimit
        set(value) {
            ConfigurationImpl.analyticsQueueLimit = value
        }

    @JvmStatic
    var analyticsSendCycleSeconds
        get() = ConfigurationImpl.analyticsSendCycleSeconds
        set(value) {
            ConfigurationImpl.analyticsSendCycleSeconds = value
        }

    @JvmStatic
    var analyticsSendLimit
        get() = ConfigurationImpl.analyticsSendLimit
        set(value) {
            ConfigurationImpl.analyticsSendLimit = value
        }

    fun getAppId() = appId
    @get:JvmName("appIdValue")
    @JvmStatic
    var appId
        get() = ConfigurationImpl.appId
        set(value) {
            ConfigurationImpl.appId = value
        }

    @JvmStatic
    var channel
        get() = ConfigurationImpl.channel
        set(value) {
            ConfigurationImpl.channel = value
        }

    @JvmStatic
    var chatConnectionTimeout
        get() = ConfigurationImpl.chatConnectionTimeout
        set(value) {
            ConfigurationImpl.chatConnectionTimeout = value
        }

    @JvmStatic
    var company
        get() = ConfigurationImpl.company
        set(value) {
            ConfigurationImpl.company = value
        }

    @JvmStatic
    var companyIndex
        get() = ConfigurationImpl.companyIndex
        set(value) {
            ConfigurationImpl.companyIndex = value
        }

    /**
     * @return Map representation of values parsed from the .xml config file, or null if parsing fails
     */
    @JvmStatic
    val configuration: Map<String, Any?>?
        get() {
            // Re-parses the XML file on every read of this property. When
            // parseXmlConfigurationFile reports false, the result is null rather than a partial
            // map.
            return when {
                ConfigurationImpl.parseXmlConfigurationFile() -> {
                    ConfigurationImpl.toMap()
                }
                else -> null
            }
        }

    fun getContext(): Context = context
    fun setContext(value: Context) { context = value }
    @set:JvmName("contextValue")
    @get:JvmName("contextValue")
    @JvmStatic
    var context: Context
        get() {
            // Once isActivityInitialized is true, getRecentActivity must be non-null, because the
            // !! throws otherwise. Before that point, callers get the context stored through the
            // setter.
            return if (HiveActivity.isActivityInitialized())
                HiveActivity.getRecentActivity()!!
            else
                HiveCoreInitializer.getInitContext() // Get ApplicationContext
        }
        set(value) {
            // Stores the application context, so the stored value does not keep a particular
            // Activity reachable. When applicationContext is null, the passed context is stored as
            // is.
            HiveCoreInitializer.setInitContext(value.applicationContext ?: value)
        }

    @JvmStatic
    var crossPromotionBannerShowing
        get() = ConfigurationImpl.crossPromotionBannerShowing
        set(value) {
            ConfigurationImpl.crossPromotionBannerShowing = value
        }

    @JvmStatic
    var facebookPermissions
        get() = ConfigurationImpl.facebookPermissions
        set(value) {
            ConfigurationImpl.facebookPermissions = value
        }

    fun getGameLanguage() = gameLanguage
    @get:JvmName("gameLanguageValue")
    @JvmStatic
    var gameLanguage
        get() = ConfigurationImpl.hiveLanguage
        set(value) {
            // Goes through setHiveLanguage rather than a plain assignment. updateGameLanguage
            // relies on this setter running before it notifies push and promotion.
            ConfigurationImpl.setHiveLanguage(value, false)
        }

    @JvmStatic
    var hiveCertificationKey: String
        get() = ConfigurationImpl.hiveCertificationKey
        set(value) {
            ConfigurationImpl.hiveCertificationKey = value
        }

    @JvmStatic
    var hiveCommunityUrl: String
        get() = ConfigurationImpl.hiveCommunityUrl
        set(value) {
            ConfigurationImpl.hiveCommunityUrl = value
        }

    @JvmStatic
    val hiveCountry: String
        get() = ConfigurationImpl.hiveCountry

    @JvmStatic
    var hiveOrientation
        get() = ConfigurationImpl.hiveOrientation.value
        set(value) {
            ConfigurationImpl.hiveOrientation = HiveOrientation.getEnum(value)
        }

    fun getHiveSDKVersion(): String = hiveSDKVersion
    @get:JvmName("hiveSDKVersionValue")
    @JvmStatic
    val hiveSDKVersion: String
        get() = Const.HIVE_SDK_VERSION

    fun getHiveTheme() = hiveTheme
    @get:JvmName("hiveThemeValue")
    @JvmStatic
    var hiveTheme
        get() = HiveTheme.getEnum(ConfigurationImpl.hiveTheme.value)
        set(value) {
            ConfigurationImpl.hiveTheme = com.galvivo.core.configuration.HiveTheme.getEnum(value.value)
        }

    @JvmStatic
    val hiveTimeZone: String
        get() = ConfigurationImpl.hiveTimeZone.toString()

    @JvmStatic
    var httpConnectTimeout
        get() = ConfigurationImpl.httpConnectTimeout
        set(value) {
            ConfigurationImpl.httpConnectTimeout = value
        }

    @JvmStatic
    var httpReadTimeout
        get() = ConfigurationImpl.httpReadTimeout
        set(value) {
            ConfigurationImpl.httpReadTimeout = value
        }

    @JvmStatic
    var market: String
        get() = ConfigurationImpl.market
        set(value) {
            ConfigurationImpl.market = value
        }

    @JvmStatic
    var maxGameLogSize
        get() = ConfigurationImpl.maxGameLogSize
        set(value) {
            ConfigurationImpl.maxGameLogSize = value
        }

    @JvmStatic
    fun getMetaData(key: String, forceReload: Boolean, listener: GetMetaDataListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")

        // Passes key, forceReload and listener through unchanged. The metadata is delivered only
        // through the listener, never as a return value.
        ConfigurationImpl.getMetaData(key, forceReload, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @Deprecated("4.16.2, GCPSDK4-906")
    fun getPermissionViewData(language: HiveLanguage) : Permission.PermissionViewData? {
        return ConfigurationImpl.getPermissionViewData(com.galvivo.core.configuration.HiveLanguage.getEnum(language.value))
    }

    @JvmStatic
    var permissions
        get() = ConfigurationImpl.permissions
        set(value) {
            // Assigns through setPermissions rather than writing the field directly.
            ConfigurationImpl.setPermissions(value)
        }

    @JvmStatic
    val qqAppId
        get() = ConfigurationImpl.QQAppId

    @JvmStatic
    val referenceSDKVersion: String
        get() = ConfigurationImpl.referenceSDKVersion

    fun getServerId(): String = serverId
    @get:JvmName("serverIdValue")
    @JvmStatic
    var serverId: String
        get() = ConfigurationImpl.serverId
        set(value) {
            ConfigurationImpl.serverId = value
        }

    @JvmStatic
    var systemUI
        get() = ConfigurationImpl.systemUI
        set(value) {
            ConfigurationImpl.systemUI = value
        }

    @JvmStatic
    var trackers: JSONArray
        get() = ConfigurationImpl.trackers
        set(value) {
            ConfigurationImpl.trackers = value
        }

    @JvmStatic
    var useHercules
        get() = ConfigurationImpl.useHercules
        set(value) {
            ConfigurationImpl.useHercules = value
        }

    fun getUseLog() = useLog
    @get:JvmName("useLogValue")
    @JvmStatic
    var useLog
        get() = ConfigurationImpl.useLog
        set(value) {
            ConfigurationImpl.useLog = value
        }

    @JvmStatic
    var vkAppId
        get() = ConfigurationImpl.VKAppId
        set(value) {
            ConfigurationImpl.VKAppId = value
        }

    @JvmStatic
    val wechatAppId: String
        get() = ConfigurationImpl.wechatAppId

    @JvmStatic
    val wechatAppSecret: String
        get() = ConfigurationImpl.wechatAppSecret

    @JvmStatic
    val wechatPaymentKey: String
        get() = ConfigurationImpl.wechatPaymentKey

    fun getZone() = zone
    @get:JvmName("zoneValue")
    @JvmStatic
    var zone
        get() = ZoneType.getEnum(ConfigurationImpl.zone.value)
        set(value) {
            ConfigurationImpl.zone = com.galvivo.core.configuration.HiveZoneType.getEnum(value.value)
        }

    @JvmStatic
    fun isTestZone(): Boolean {
        // Logs the call but, unlike getMetaData, writes no return log before returning the answer
        // from ConfigurationImpl.
        LoggerImpl.apiCalledLog(TAG, "")

        return ConfigurationImpl.isTestZone()
    }

    @JvmStatic
    @Deprecated("4.16.2, GCPSDK4-906")
    fun setHivePermissionViewOn(isOn: Boolean) {
        ConfigurationImpl.setHivePermissionViewOn(isOn)
    }

    @JvmStatic
    fun setConfigurations(configType: HiveConfigType, value: String) {
        // The value may be a secret, so only the type is logged
        val logMessage = "configType: ${configType.value}"
        LoggerImpl.apiCalledLog(AuthV4.TAG, logMessage)

        // The value is handed over unchanged; only configType reaches the log, as the comment
        // above notes.
        ConfigurationImpl.setConfigurations(configType, value)

        LoggerImpl.apiReturnLog(AuthV4.TAG, "")
    }

    @JvmStatic
    fun setTestZone() {
        LoggerImpl.apiCalledLog(TAG, "")

        // Switches the zone inside ConfigurationImpl; isTestZone reads the result back from there.
        ConfigurationImpl.setTestZone()
    }

    @JvmStatic
    fun updateGameLanguage(language: String) {
        LoggerImpl.apiCalledLog(TAG, language)

        // The assignment runs the gameLanguage setter, so setHiveLanguage finishes before push and
        // promotion are told to refresh. Reversing these steps would let them read the old
        // language.
        gameLanguage = language

        PushImpl.onUpdateGameLanguage()
        // Skipped silently when the promotion module is absent, because hivePromotion is then
        // null.
        hivePromotion?.updatePromotionData()

        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun updateServerId(serverId: String) {
        LoggerImpl.apiCalledLog(TAG, serverId)

        // this. targets the property, since the parameter has the same name. The property setter
        // stores the value in ConfigurationImpl before push and promotion refresh.
        this.serverId = serverId

        PushImpl.onUpdateServerId()
        // As in updateGameLanguage, the promotion data refreshes only when the module resolved,
        // and only after the new server id is stored.
        hivePromotion?.updatePromotionData()

        LoggerImpl.apiReturnLog(TAG, "")
    }
}
