/*
 * Holds the SDK configuration in one singleton. Values load from the hive_config raw resource the
 * first time the object is touched, and setters or parseArgConfigurationData can override them.
 * Most values live in Configuration, AnalyticsImpl, Logger or Util; values with no field there sit
 * in private *Store fields. A setter that owns a ConfigKeys entry marks it in mapChangedByAPI, and
 * every later parse of the resource skips marked keys, so values set through the API survive a
 * reload. The parsed properties also feed the provider JSON that getProvidersFromHiveConfig passes
 * to HiveLifecycle and that getProviderFromHiveConfig searches.
 */
package com.galvivo.configuration

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.galvivo.Configuration.HIVEPermissionType
import com.galvivo.Configuration.HiveConfigType
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Network
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.StringUtil
import com.galvivo.core.configuration.HiveLanguage
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.logger.LoggerImpl
import com.galvivo.permission.PermissionImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * @description Interface of setting values.
 */
object ConfigurationImpl {
    /**
     * Upper bound in seconds that coerceAnalyticsSendCycle applies to both file and API values.
     * There is no matching lower bound.
     */
    private const val ANALYTICS_SEND_CYCLE_LIMIT_SECONDS = 30.0f

    /**
     * The "properties" object from the last successful parse, kept by reference. It stays empty
     * until a parse gets past the "properties" lookup. While it has no "providers" entry,
     * getProvidersFromHiveConfig builds its result from the store fields instead.
     */
    private var hiveConfigProperties = JSONObject()
    /**
     * Evaluated on first read only, so it keeps the provider object that existed at that moment. A
     * later reparse replaces hiveConfigProperties but not this value, whereas
     * providersFromHiveConfig fetches again on every access.
     */
    private val hiveConfigProviders by lazy { getProvidersFromHiveConfig() }
    /**
     * Captures ageGateU13 the first time isAgreementDetermineBaseAccount reads it and is never
     * refreshed, so later changes to ageGateU13 do not reach that property.
     */
    private val ageGateU13BeforeCallingSetup: Boolean by lazy { ageGateU13 }

    fun setPeppermintInitAppId(value: String) { peppermintInitAppId = value }
    @set:JvmName("peppermintInitAppIdValue")
    var peppermintInitAppId = ""
    /**
     * The store fields below hold values that have no field in Configuration. They are written by
     * the file parser and, where one exists, by the matching setter.
     */
    private var qqAppIdStore = ""
    private var vkAppIdStore = ""
    private var wechatAppIdStore = ""
    private var wechatAppSecretStore = ""
    private var wechatPaymentKeyStore = ""
    private var googleServerClientIdStore = ""
    private var signInAppleServiceIdStore = ""
    /**
     * Null means the facebookPermissions key was absent from the file, or null was set through the
     * API. An empty list means the key was present but gave no usable values.
     */
    private var facebookPermissionsStore: List<String>? = null
    /**
     * Values are Boolean when the file parser fills the map and the String "true" or "false" when
     * parseArgConfigurationData fills it, so readers must accept both.
     */
    private var permissionsStore: Map<HIVEPermissionType, Any> = mutableMapOf()
    private var maxGameLogSizeStore = 50
    /**
     * The parser leaves this unchanged when the file has no usable tracker entry, so it keeps the
     * last array set by the file or the API.
     */
    private var trackersJsonArray = JSONArray()
    private var authV1AgreementStore = true
    private var hivePermissionViewOnStore = true

    /**
     * Maps each ConfigKeys value to true once a setter has written it. The parser tests "==
     * false", so a key missing from the map would also be skipped; that is why
     * resetTableForChangedValueByAPI seeds every entry.
     */
    private val mapChangedByAPI = mutableMapOf<String, Boolean>()

    /**
     * Each string is the element name read from the parsed properties object, and also the key
     * used in mapChangedByAPI and toMap. SERVER_ID is read under "_serverId", and TRACKER names
     * the element nested inside TRACKERS.
     */
    enum class ConfigKeys(val value: String) {
        AGE_GATE_U13("ageGateU13"),
        APP_ID("appId"),
        COMPANY("company"),
        COMPANY_INDEX("companyIndex"),
        CHANNEL("channel"),
        CROSS_PROMOTION_BANNER_SHOWING("crossPromotionBannerShowing"),
        FACEBOOK_PERMISSIONS("facebookPermissions"),
        GAME_LANGUAGE("gameLanguage"),
        GOOGLE_SERVER_CLIENT_ID("googleServerClientId"),
        HIVE_COMMUNITY_URL("hiveCommunityUrl"),
        HIVE_ORIENTATION("hiveOrientation"),
        HIVE_PERMISSSION_VIEW_ON("hivePermissionViewOn"),
        HTTP_CONNECT_TIMEOUT("httpConnectTimeout"),
        HTTP_READ_TIMEOUT("httpReadTimeout"),
        MARKET("market"),
        MAX_GAMELOG_SIZE("maxGameLogSize"),
        ANALYTICS_SEND_LIMIT("analyticsSendLimit"),
        ANALYTICS_QUEUE_LIMIT("analyticsQueueLimit"),
        ANALYTICS_SEND_CYCLE("analyticsSendCycle"),
        PERMISSIONS("permissions"),
        QQAPP_ID("qqAppId"),
        SERVER_ID("_serverId"),
        SYSTEM_UI("systemUI"),
        TRACKER("tracker"),
        TRACKERS("trackers"),
        UNSUPPORTED_UA_SHARE_TYPE("unsupportedUAShareType"),
        USE_LOG("useLog"),
        VKAPP_ID("vkAppId"),
        WECHATAPP_ID("wechatAppId"),
        WECHATAPP_SECRET("wechatAppSecret"),
        WECHATPAYMENT_KEY("wechatPaymentKey"),
        ZONE("zone"),
        SIGN_IN_APPLE_SERVICE_ID("signInAppleServiceId"),
        AUTH_V1_AGREEMENT("authV1Agreement"),
        AGREEMENT_DETERMINE_BASE("agreementDetermineBase")
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so mapChangedByAPI
     * already exists here. Moving this block above that declaration would make the reset touch an
     * uninitialized map.
     */
    init {
        // The reset must come before parsing: every flag starts false, so every file value applies
        // on this first load.
        resetTableForChangedValueByAPI()

        // Load information defined in hive_config.xml.
        parseXmlConfigurationFile()
    }

    /**
     * Rebuilds the table with one false entry per ConfigKeys member. It is only called from init,
     * so flags set afterwards stay set for the life of the process.
     */
    private fun resetTableForChangedValueByAPI() {
        mapChangedByAPI.clear()
        ConfigKeys.entries.forEach { config ->
            mapChangedByAPI[config.value] = false
        }
    }

    /**
     * Public reload entry. It reads the hive_config resource using the context held by
     * com.galvivo.Configuration. Only when the parse succeeds does it push a freshly built
     * provider object to HiveLifecycle; the Boolean result is returned unchanged.
     */
    fun parseXmlConfigurationFile(): Boolean {
        return parseXmlConfigurationFile(com.galvivo.Configuration.getContext(), "hive_config").also {
            if (it) {
                HiveLifecycle.setHiveConfigProviders(getProvidersFromHiveConfig())
            }
        }
    }

    /**
     * Returns false without touching state when the context, the resource stream or its
     * XML-to-JSON conversion is missing. Otherwise it applies each key whose flag in
     * mapChangedByAPI is false. An exception after that point prints its stack trace and returns
     * false, but assignments made before the failing key remain, so a failure can leave the file
     * partly applied.
     */
    private fun parseXmlConfigurationFile(context: Context?, fileName: String): Boolean {
        if (context == null) {
            Log.e("Hive", "context is null, Call to com.galvivo.Configuration.setContext() on Activity.onCreate()")
            return false
        }

        val stream = Resource.openRawResource(context, fileName)
        if (stream == null) {
            Log.e("Hive", "$fileName file not found!")
            return false
        }

        val json = Resource.readXmlToJSON(stream) // xml parsing to json
        if (json == null) {
            Log.e("Hive", "hive_config.xml file is invalid format!")
            return false
        }

        try {
            // getJSONObject throws when the root has no "properties" object. That ends the parse
            // with false before hiveConfigProperties is replaced.
            val properties = json.getJSONObject("properties")

            LoggerImpl.dL("Hive", "[hiveConfigProperties] : \n${properties.toString(4)}")

            // Must be assigned before the three setProvidersWithTracker calls, because they write
            // into this object's "providers" entry.
            hiveConfigProperties = properties

            // Each tracker's JSON, read from Property under its own key, replaces the same-named
            // entry inside "providers". A blank stored value leaves the file's entry as it was.
            setProvidersWithTracker("Singular", Property.INSTANCE.getValue("trackerSDKV1Singular"))
            setProvidersWithTracker("Adjust", Property.INSTANCE.getValue("trackerSDKV1Adjust"))
            setProvidersWithTracker("AppsFlyer", Property.INSTANCE.getValue("trackerSDKV1AppsFlyer"))

            // hive_config.xml parsing; values already set by API are kept.
            if (mapChangedByAPI[ConfigKeys.APP_ID.value] == false) {
                // Falls back to the current appId when the key is absent, so a missing element
                // keeps the existing value rather than clearing it.
                Configuration.appId = properties.optString(ConfigKeys.APP_ID.value, Configuration.appId)
            }

            if (mapChangedByAPI[ConfigKeys.ZONE.value] == false) {
                LoggerImpl.w("[Configuration] From version 26.0.0, <zone> in hive_config.xml is no longer supported. Use Configuration.class setZone() API instead.")
                // The string is uppercased with Locale.US before valueOf, so "sandbox" resolves to
                // SANDBOX. valueOf throws for any name not in HiveZoneType. That exception reaches
                // the catch below, ends the parse with false and leaves every later key unapplied.
                val zoneStr =
                    properties.optString(
                        ConfigKeys.ZONE.value,
                        HiveZoneType.REAL.value
                    ).uppercase(Locale.US)
                Configuration.zone = HiveZoneType.valueOf(zoneStr)
            }

            if (mapChangedByAPI[ConfigKeys.USE_LOG.value] == false) {
                // Goes through applyUseLog rather than the useLog setter, so the file value does
                // not mark USE_LOG as set by the API.
                applyUseLog(properties.optBoolean(ConfigKeys.USE_LOG.value, false))
            }

            if (mapChangedByAPI[ConfigKeys.AGE_GATE_U13.value] == false) {
                // The file value applies only when the flag is clear and Configuration also holds
                // no raw age-gate value yet; otherwise the earlier decision stands.
                if (Configuration.rawValueAgeGateU13 == null) {
                    Configuration.ageGateU13 = properties.optBoolean(ConfigKeys.AGE_GATE_U13.value, false)
                }
            }

            if (mapChangedByAPI[ConfigKeys.SERVER_ID.value] == false) {
                // Written straight into Configuration rather than through the serverId setter, so
                // loading the file sends none of the setter's analytics logs.
                Configuration.serverId = properties.optString(ConfigKeys.SERVER_ID.value, "")
            }

            if (mapChangedByAPI[ConfigKeys.PERMISSIONS.value] == false) {
                // The map is installed before it is filled and starts with SDWRITE false. A file
                // without a permissions object, or without that entry, therefore still yields
                // SDWRITE = false and discards any earlier map.
                val map = HashMap<HIVEPermissionType, Any>()
                permissionsStore = map
                var store = false
                map[HIVEPermissionType.SDWRITE] = store

                properties.optJSONObject(ConfigKeys.PERMISSIONS.value)?.apply {
                    if (has(HIVEPermissionType.SDWRITE.value)) {
                        // Compared as text: both the string "true" and a JSON boolean true read
                        // through optString give "true". Anything else, including "TRUE", gives
                        // false.
                        store = "true" == optString(HIVEPermissionType.SDWRITE.value, "false")
                        map[HIVEPermissionType.SDWRITE] = store
                    }
                }
            }

            if (mapChangedByAPI[ConfigKeys.COMPANY.value] == false) {
                // A missing company or channel defaults to "C2S", a missing companyIndex to 1 and
                // a missing market to an empty string.
                Configuration.company = properties.optString(ConfigKeys.COMPANY.value, "C2S")
            }

            if (mapChangedByAPI[ConfigKeys.COMPANY_INDEX.value] == false) {
                Configuration.companyIndex = properties.optInt(ConfigKeys.COMPANY_INDEX.value, 1)
            }

            if (mapChangedByAPI[ConfigKeys.CHANNEL.value] == false) {
                Configuration.channel =
                    properties.optString(ConfigKeys.CHANNEL.value, "C2S")
            }

            if (mapChangedByAPI[ConfigKeys.MARKET.value] == false) {
                Configuration.market = properties.optString(ConfigKeys.MARKET.value, "")
            }

            if (mapChangedByAPI[ConfigKeys.HIVE_ORIENTATION.value] == false) {
                val hiveOrientation =
                    HiveOrientation.getEnum(properties.optString(ConfigKeys.HIVE_ORIENTATION.value))
                Configuration.hiveOrientation = hiveOrientation
            }

            if (mapChangedByAPI[ConfigKeys.AUTH_V1_AGREEMENT.value] == false) {
                authV1AgreementStore = properties.optBoolean(ConfigKeys.AUTH_V1_AGREEMENT.value, true)
            }

            if (mapChangedByAPI[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] == false) {
                // Both HTTP timeouts default to 8 seconds when the element is missing.
                Configuration.connectTimeoutSeconds = properties.optInt(ConfigKeys.HTTP_CONNECT_TIMEOUT.value, 8)
            }

            if (mapChangedByAPI[ConfigKeys.HTTP_READ_TIMEOUT.value] == false) {
                Configuration.readTimeoutSeconds = properties.optInt(ConfigKeys.HTTP_READ_TIMEOUT.value, 8)
            }

            if (mapChangedByAPI[ConfigKeys.MAX_GAMELOG_SIZE.value] == false) {
                maxGameLogSizeStore = properties.optInt(ConfigKeys.MAX_GAMELOG_SIZE.value, 50)
            }

            if (mapChangedByAPI[ConfigKeys.ANALYTICS_SEND_LIMIT.value] == false) {
                AnalyticsImpl.analyticsSendLimit = properties.optInt(ConfigKeys.ANALYTICS_SEND_LIMIT.value, 5)
            }

            if (mapChangedByAPI[ConfigKeys.ANALYTICS_QUEUE_LIMIT.value] == false) {
                AnalyticsImpl.analyticsQueueLimit = properties.optInt(ConfigKeys.ANALYTICS_QUEUE_LIMIT.value, 50)
            }

            if (mapChangedByAPI[ConfigKeys.ANALYTICS_SEND_CYCLE.value] == false) {
                // Read as a double with a 1.0 default, narrowed to Float, then capped. For
                // example, 45.5 becomes 30.0, while 0.5 passes through unchanged.
                val cycle = properties.optDouble(ConfigKeys.ANALYTICS_SEND_CYCLE.value, 1.0).toFloat()
                AnalyticsImpl.analyticsSendCycleSeconds = coerceAnalyticsSendCycle(cycle)
            }

            if (mapChangedByAPI[ConfigKeys.FACEBOOK_PERMISSIONS.value] == false) {
                val facebookPermissions =
                    properties.optJSONObject(ConfigKeys.FACEBOOK_PERMISSIONS.value)
                // Three outcomes. An absent key gives null; a key whose value is not an object
                // gives an empty list; an object gives its "value" entries. A single value arrives
                // as a plain string rather than an array and is wrapped, so {"value":"a"} yields
                // ["a"].
                if (properties.has(ConfigKeys.FACEBOOK_PERMISSIONS.value) == false) {
                    facebookPermissionsStore = null
                } else {
                    val list = mutableListOf<String>()
                    facebookPermissions?.also { item ->
                        (item.optJSONArray("value") ?: JSONArray().also { newArray ->
                            if (item.has("value")) {
                                newArray.put(item.optString("value"))
                            }
                        }).also { jsonArray ->
                            for (i in 0 until jsonArray.length()) {
                                list.add(jsonArray.optString(i))
                            }
                        }
                    }
                    facebookPermissionsStore = list
                }
            }

            if (mapChangedByAPI[ConfigKeys.TRACKERS.value] == false) {
                // The inner "tracker" entry may be an array or a single object, which gets wrapped
                // in a one-element array. If neither is present, or "trackers" is not an object,
                // trackersJsonArray keeps its previous value.
                val trackers = properties.optJSONObject(ConfigKeys.TRACKERS.value)
                trackers?.also {
                    (it.optJSONArray(ConfigKeys.TRACKER.value) ?: run {
                        if (it.has(ConfigKeys.TRACKER.value)) {
                            val tracker = it.optJSONObject(ConfigKeys.TRACKER.value)
                            JSONArray().also { newArray ->
                                newArray.put(tracker)
                            }
                        } else {
                            null
                        }
                    })?.also { jsonArray ->
                        trackersJsonArray = jsonArray
                    }
                }
            }

            if (mapChangedByAPI[ConfigKeys.QQAPP_ID.value] == false) {
                // These reads pass the current store value as the fallback argument, so an element
                // missing from the file keeps the earlier value.
                qqAppIdStore = Android.jsonOptString(properties, ConfigKeys.QQAPP_ID.value, qqAppIdStore)
            }

            if (mapChangedByAPI[ConfigKeys.VKAPP_ID.value] == false) {
                vkAppIdStore = Android.jsonOptString(properties, ConfigKeys.VKAPP_ID.value, vkAppIdStore)
            }

            if (mapChangedByAPI[ConfigKeys.WECHATAPP_ID.value] == false) {
                wechatAppIdStore = Android.jsonOptString(properties, ConfigKeys.WECHATAPP_ID.value, wechatAppIdStore)
            }

            if (mapChangedByAPI[ConfigKeys.WECHATAPP_SECRET.value] == false) {
                wechatAppSecretStore = Android.jsonOptString(properties, ConfigKeys.WECHATAPP_SECRET.value, wechatAppSecretStore)
            }

            if (mapChangedByAPI[ConfigKeys.WECHATPAYMENT_KEY.value] == false) {
                wechatPaymentKeyStore = Android.jsonOptString(properties, ConfigKeys.WECHATPAYMENT_KEY.value, wechatPaymentKeyStore)
            }

            if (mapChangedByAPI[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] == false) {
                googleServerClientIdStore = Android.jsonOptString(properties, ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value, googleServerClientIdStore)
            }

            if (mapChangedByAPI[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] == false) {
                signInAppleServiceIdStore = Android.jsonOptString(properties, ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value, signInAppleServiceIdStore)
            }

            if (mapChangedByAPI[ConfigKeys.SYSTEM_UI.value] == false) {
                // Goes straight to Util, bypassing the systemUI setter so the flag stays clear.
                // The default is 0.
                Util.setSystemUI(properties.optInt(ConfigKeys.SYSTEM_UI.value, 0))
            }

            if (mapChangedByAPI[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] == false) {
                hivePermissionViewOnStore = properties.optBoolean(ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value, true)
            }

            if (mapChangedByAPI[ConfigKeys.HIVE_COMMUNITY_URL.value] == false) {
                Configuration.hiveCommunityUrl = Android.jsonOptString(properties, ConfigKeys.HIVE_COMMUNITY_URL.value, Configuration.hiveCommunityUrl)
            }

            if (mapChangedByAPI[ConfigKeys.AGREEMENT_DETERMINE_BASE.value] == false) {
                Configuration.agreementDetermineBase = Android.jsonOptString(properties, ConfigKeys.AGREEMENT_DETERMINE_BASE.value, Configuration.agreementDetermineBase)
            }

            if (mapChangedByAPI[ConfigKeys.UNSUPPORTED_UA_SHARE_TYPE.value] == false) {
                // The "value" entry may be an array or a single string, and a blank single string
                // yields an empty list. Each entry is uppercased with Locale.ROOT, so "abc"
                // becomes "ABC". When the element is missing or is not an object,
                // unsupportedUAShareType is left untouched.
                properties.optJSONObject(ConfigKeys.UNSUPPORTED_UA_SHARE_TYPE.value)?.also { item ->
                    (item.optJSONArray("value") ?: JSONArray().also { newArray ->
                        val value = item.optString("value")
                        if (value.isNotBlank())
                            newArray.put(value)
                    }).also { jsonArray ->
                        val list = mutableListOf<String>()
                        for (i in 0 until jsonArray.length()) {
                            val value = jsonArray.optString(i).uppercase(Locale.ROOT)
                            list.add(value)
                        }
                        Configuration.unsupportedUAShareType = list
                    }
                }
            }

            // Reached only when every key above was processed without an exception.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Writes each value straight into Configuration and never touches mapChangedByAPI, since none
     * of these types has a ConfigKeys entry. The googleServerClientId case fills
     * Configuration.googleServerClientId. That is a separate field from googleServerClientIdStore,
     * which the googleServerClientId property and the provider fallback read.
     */
    fun setConfigurations(configType: HiveConfigType, value: String) {
        when (configType) {
            HiveConfigType.googleServerClientId -> {
                Configuration.googleServerClientId = value
            }
            HiveConfigType.googlePlayGamesServerClientId -> {
                Configuration.googlePlayGamesServerClientId = value
            }
            HiveConfigType.wechatSecret -> {
                Configuration.wechatSecret = value
            }
            HiveConfigType.wechatPaymentKey -> {
                Configuration.wechatPaymentKey = value
            }
            HiveConfigType.adjustKey -> { // Adjust
                Configuration.adjustKey = value
            }
            HiveConfigType.singularKey -> { // Singular
                Configuration.singularKey = value
            }
            HiveConfigType.appsflyerKey -> { // AppsFlyer
                Configuration.appsflyerKey = value
            }
            HiveConfigType.airbridgeKey -> { // Airbridge
                Configuration.airbridgeKey = value
            }
            HiveConfigType.airbridgeAppName -> { // Airbridge
                Configuration.airbridgeAppName = value
            }
            HiveConfigType.airbridgeSecretId -> { // Airbridge
                Configuration.airbridgeSecretId = value
            }
            HiveConfigType.airbridgeSecret -> { // Airbridge
                Configuration.airbridgeSecret = value
            }
            HiveConfigType.dmmSecretKey -> { // DMM
                Configuration.dmmSecretKey = value
            }
            HiveConfigType.dmmClientId -> { // DMM
                Configuration.dmmClientId = value
            }
            HiveConfigType.dmmClientSecret -> { // DMM
                Configuration.dmmClientSecret = value
            }
        }
    }

    /**
     * Explicit getter for Java callers. The property's getter is renamed to appIdValue on the JVM
     * so it does not collide with this function.
     */
    fun getAppId(): String = appId
    @get:JvmName("appIdValue")
    var appId: String
        get() = Configuration.appId
        set(appId) {
            Configuration.appId = appId
            // Marks APP_ID so a later parseXmlConfigurationFile keeps this value instead of the
            // file's.
            mapChangedByAPI[ConfigKeys.APP_ID.value] = true
        }

    fun getZone(): HiveZoneType = zone
    @get:JvmName("zoneValue")
    var zone: HiveZoneType
        get() = Configuration.zone
        set(zoneType) {
            // Once HiveLifecycle reports setup, the call only logs a warning. It returns without
            // changing the zone or setting the flag.
            if (HiveLifecycle.isSdkSetup()) {
                LoggerImpl.w("[Configuration] SDK has already been initialized. Zone can no longer be set.")
                return
            }
            Configuration.zone = zoneType
            mapChangedByAPI[ConfigKeys.ZONE.value] = true
        }

    /**
     * Pass-through to Configuration. No ConfigKeys entry exists for it, so nothing is flagged and
     * the file never sets it.
     */
    var hiveCertificationKey: String
        get() = Configuration.hiveCertificationKey
        set(value) {
            Configuration.hiveCertificationKey = value
        }

    var useLog: Boolean
        get() = Logger.logEnable
        set(enable) {
            applyUseLog(enable)
            mapChangedByAPI[ConfigKeys.USE_LOG.value] = true
        }

    /**
     * Sets both the core logger switch and Logger.logEnable. The file parser and the useLog setter
     * both come through here, but only the setter flags USE_LOG.
     */
    private fun applyUseLog(enable: Boolean) {
        Logger.setCoreLogEnable(enable)
        Logger.logEnable = enable
    }

    var serverId: String
        get() = Configuration.serverId
        set(serverId) {
            Configuration.serverId = serverId
            mapChangedByAPI[ConfigKeys.SERVER_ID.value] = true

            // The flag and the value are stored first. Then, only once setup has run,
            // AnalyticsImpl records the SELECT_SERVER funnel step and updates its own serverId
            // property.
            if (HiveLifecycle.isSdkSetup()) {
                AnalyticsImpl.apply {
                    sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SELECT_SERVER)

                    // 애널리틱스에 할당된 프로퍼티에 ServerId 업데이트
                    onChangeProperty(HiveKeys.KEY_serverId.value, serverId)
                }
            }

            // Runs whether or not setup has happened: a logged-in account with a non-empty vid
            // also triggers the login server select log.
            val vid = HiveLifecycle.getAccount()?.vid
            if (vid != null && vid.isNotEmpty())
                AnalyticsImpl.sendLoginServerSelectLog()
        }

    /**
     * QQ OAuth app Id config value, hive_config.xml <qqAppId>
     */
    val QQAppId: String
        get() = qqAppIdStore

    /**
     * Returns the first provider whose key contains providerName as a substring, in keys() order;
     * "apple" would match the "signinwithapple" entry built by the fallback below. It searches the
     * lazy snapshot, not the current properties. When nothing matches, or the first match is not
     * an object (getJSONObject throws and the catch ends the search), it logs an error and returns
     * a new empty object.
     */
    fun getProviderFromHiveConfig(providerName: String): JSONObject {
        val hiveConfigProviders = this.hiveConfigProviders
        try {
            hiveConfigProviders.run {
                keys().forEach { key ->
                    if (key.contains(providerName)) {
                        this.getJSONObject(key).also { settings ->
                            LoggerImpl.iL("[getProviderFromHiveConfig] - $key : \n${settings.toString(4)}")
                        }.also {
                            return it
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        LoggerImpl.e("[getProviderFromHiveConfig] - not exist '$providerName'")
        return JSONObject()
    }

    /**
     * Unlike the lazy hiveConfigProviders, this fetches the provider object again on every access.
     */
    val providersFromHiveConfig: JSONObject @JvmName("providersFromHiveConfigValue") get() = getProvidersFromHiveConfig()

    /**
     * When the parsed properties contain "providers", that same object is returned, including
     * tracker entries written by setProvidersWithTracker. Otherwise a new object is built on each
     * call from the store fields, in the XML-to-JSON shape where attributes carry an "@" prefix.
     * Each provider is added in its own try block, so one failure does not drop the others.
     */
    fun getProvidersFromHiveConfig(): JSONObject {
        return hiveConfigProperties.optJSONObject("providers") ?: run {
            JSONObject().apply {
                try { // add facebook
                    JSONObject().run {
                        // add <facebook><permissions/></facebook>
                        facebookPermissions?.also { fbPermissions ->
                            JSONArray().also { permissionArray ->
                                fbPermissions.forEach {
                                    JSONObject().also { permission ->
                                        permission.put("@name", it)
                                    }.also {
                                        permissionArray.put(it)
                                    }
                                }
                            }.let {
                                JSONObject().put("permission", it)
                            }.also {
                                this.put("permissions", it)
                            }
                        }

                        this
                    }.also {
                        this.put("facebook", it)
                    }
                } catch (e: Exception) {
                }

                try { // add Google
                    JSONObject().apply {
                        // add <google serverClientId="value" />
                        this.put("@serverClientId", googleServerClientId)
                    }.also { providerProperty ->
                        this.put("google", providerProperty)
                    }
                } catch (e: Exception) {
                }

                try { // add Wechat
                    JSONObject().apply {
                        this.put("@id", wechatAppIdStore).put("@secret", wechatAppSecretStore).put("@paymentKey", wechatPaymentKeyStore)
                    }.also {
                        this.put("wechat", it)
                    }
                } catch (e: Exception) {
                }

                try { // add QQ
                    JSONObject().apply {
                        this.put("@id", qqAppIdStore)
                    }.also {
                        this.put("qq", it)
                    }
                } catch (e: Exception) {
                }

                try { // add VK
                    JSONObject().apply {
                        this.put("@id", vkAppIdStore)
                    }.also {
                        this.put("vk", it)
                    }
                } catch (e: Exception) {
                }

                try { // Apple
                    JSONObject().also {
                        it.put("@serviceid", signInAppleServiceIdStore)
                    }.also {
                        this.put("signinwithapple", it)
                    }
                } catch (e: Exception) {

                }

                // Tracker
                hiveConfigProperties.optJSONObject("trackers")?.also { trackersObject ->
                    trackersObject.optJSONArray("tracker")?.also { trackerObjects ->
                        for (i in 0 until trackerObjects.length()) {
                            try {
                                trackerObjects.optJSONObject(i)?.also { item ->
                                    try {
                                        this.put(item.getString("@name"), item)
                                    } catch (e: Exception) {
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }

                LoggerImpl.iL("getProvidersFromHiveConfig migration : \n${this.toString(4)}")
            }
        }
    }

    fun setProvidersWithTracker(serviceName: String, trackerData: String?) {
        // Null, empty or whitespace-only data returns early and leaves the existing provider entry
        // untouched.
        if (trackerData.isNullOrBlank()) {
            LoggerImpl.d("setProvidersWithTracker, data is empty")
            return
        }
        var trackerProperty = JSONObject()
        try {
            // When the text is not valid JSON, the empty object created above is still written
            // below, replacing the entry for serviceName with {}.
            trackerProperty = JSONObject(trackerData)
        } catch (e: Exception) {
            LoggerImpl.d("setProvidersWithTracker, json parse exception : $e")
        }
        try {
            // When the properties hold no "providers" object, optJSONObject returns null and the
            // put throws. The catch only logs it, so nothing is written.
            hiveConfigProperties.optJSONObject("providers").put(serviceName, trackerProperty)
            LoggerImpl.dL("setProvidersWithTracker, rewrite tracker settings($serviceName) : $trackerProperty")
            LoggerImpl.dR("setProvidersWithTracker, rewrite tracker settings($serviceName)")
        } catch (e: Exception) {
            LoggerImpl.d("setProvidersWithTracker, set rewrite tracker exception : $e")
        }
    }

    /**
     * Explicit setter for Java callers. The property's accessors are renamed to ageGateU13Value on
     * the JVM to avoid clashing with this function.
     */
    fun setAgeGateU13(value: Boolean) { ageGateU13 = value }
    /**
     * check agreed age gate
     *
     * @return `true`: Under 13 years of age agreed state. `false`: SDK's default value
     */
    @get:JvmName("ageGateU13Value")
    @set:JvmName("ageGateU13Value")
    var ageGateU13: Boolean
        get() = Configuration.ageGateU13
        set(value) {
            // Flagging AGE_GATE_U13 stops later file parses from replacing this value.
            Configuration.ageGateU13 = value
            mapChangedByAPI[ConfigKeys.AGE_GATE_U13.value] = true
        }

    /**
     * Returns true when ageGateU13 is already true. Otherwise it looks the key up in the
     * hardware-id map, where a present entry that is null or false means under 13. A blank key, a
     * key absent from the map, or an entry of true gives false. For example, with ageGateU13 false
     * and hwIds {"k": false}, getAgeGateU13("k") returns true.
     */
    fun getAgeGateU13(agreementDecideHwIdsKey: String?): Boolean {
        val hwIds = Android.getHwIds()
        if (ageGateU13) {
            return true
        }

        if (!agreementDecideHwIdsKey.isNullOrBlank() && hwIds.containsKey(agreementDecideHwIdsKey)) {
            hwIds[agreementDecideHwIdsKey].also { ageGate ->
                // A missing or `false` entry counts as under 13
                if (ageGate == null || !ageGate)
                    return true
            }
        }
        return false
    }

    fun getExitEventEnabled(): Boolean = exitEventEnabled
    /**
     * check Exit Event
     *
     * @return `true`: 'EXIT_EVENT' is enabled `false`: 'EXIT_EVENT' is disabled
     */
    @get:JvmName("exitEventEnabledValue")
    val exitEventEnabled: Boolean
        get() = Configuration.isExitEventEnabled

    val moduleVersion: String
        get() = Configuration.interfaceVersion

    val referenceSDKVersion: String
        get() = ModuleChecker.getLogHiveModuleVersionInfo()

    fun getReferenceSDKList(): String = referenceSDKVersion

    fun getUseHercules(): Boolean = useHercules
    @get:JvmName("useHerculesValue")
    var useHercules: Boolean
        get() = Configuration.useHercules
        set(enabled) {
            Configuration.useHercules = enabled
        }

    val peppermintNativeVersion: String
        get() = "Hive v." + Configuration.sdkVersion

    fun isTestZone(): Boolean = isTestZone
    /**
     * check test zone
     *
     * @return `true`: test zone `false`: other zones
     **/
    @get:JvmName("isTestZoneValue")
    val isTestZone: Boolean
        get() = zone == HiveZoneType.TEST

    /**
     * set test zone. Has no effect once the SDK is set up.
     */
    fun setTestZone() {
        // Same guard as the zone setter: after setup, the zone and its flag stay as they were.
        if (HiveLifecycle.isSdkSetup()) {
            LoggerImpl.w("[Configuration] SDK has already been initialized. Zone can no longer be set.")
            return
        }
        Configuration.zone = HiveZoneType.TEST
        mapChangedByAPI[ConfigKeys.ZONE.value] = true
    }

    /**
     * When needReload is false and Configuration.metaData is cached, the listener is called
     * synchronously with a default ResultAPI. Otherwise the server is asked, and the listener is
     * called from that request's callback. In both paths a missing key or a JSON null, whose
     * toString is "null", becomes an empty string.
     */
    fun getMetaData(key: String, needReload: Boolean, listener: com.galvivo.Configuration.GetMetaDataListener) {
        Configuration.metaData.run {
            if (!needReload && this != null) {
                LoggerImpl.i("ConfigurationImpl.getMetaData() not call server API")

                val value = opt(key)?.toString()?.let {
                    if (it == "null")
                        ""
                    else
                        it
                } ?: ""
                listener.onGetMetaData(ResultAPI(), value)
                return
            }

            LoggerImpl.i("ConfigurationImpl.getMetaData() call server API")
            AuthV4Network.Provision.getMetadataInitInteraction(needReload) { apiResult, metadataResult ->
                if (apiResult.isSuccess) {
                    LoggerImpl.d("ConfigurationImpl.getMetaData() call server API : Success")
                    val value =
                        (metadataResult.response.dataJSONObject?.opt(key)?.toString())?.let {
                            if (it == "null")
                                null
                            else
                                it
                        } ?: ""

                    listener.onGetMetaData(apiResult, value)
                } else {
                    LoggerImpl.d("ConfigurationImpl.getMetaData() call server API : Failed")
                    // Every failed request is reported with this same fixed error result and an
                    // empty value, not with apiResult itself.
                    listener.onGetMetaData(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthV4InvalidResponseData
                        ), ""
                    )
                }
            }
        }
    }

    fun getIsEEACountry(): Boolean = Configuration.isEEACountry

    fun getIsGDPRCountry(): Boolean = Configuration.isGDPRCountry

    @Deprecated("4.16.2, GCPSDK4-906")
    fun getPermissionViewData(language: HiveLanguage): Permission.PermissionViewData = PermissionImpl.getPermissionViewData(language)

    val gameId: String
        get() = Configuration.gameId

    fun getHiveLanguage(): String = hiveLanguage
    /**
     * game language, not the account's language
     */
    @get:JvmName("hiveLanguageValue")
    val hiveLanguage: String
        get() = Configuration.gameLanguage

    /**
     * Internal callers pass true so the change is not treated as an API override. A null language
     * is stored as an empty string.
     */
    fun setHiveLanguage(gameLanguage: String?, isInternalCalled: Boolean) {
        if (!isInternalCalled) {
            mapChangedByAPI[ConfigKeys.GAME_LANGUAGE.value] = true
        }

        Configuration.gameLanguage = gameLanguage ?: ""
    }

    var hiveTheme: HiveTheme
        get() = Configuration.hiveTheme
        set(theme) {
            Configuration.hiveTheme = theme
            // Besides storing the theme, this reapplies the style from Resource to the most recent
            // activity when one exists. Passing force=true to applyStyle overrides attributes
            // already set on that activity's theme.
            if (HiveActivity.isActivityInitialized()) {
                // Apply HiveStyle
                val activity = HiveActivity
                val styleId = Resource.getHiveStyleId(activity.recentActivity)
                activity.recentActivity.theme.applyStyle(styleId, true)
            }
        }

    var wechatAppSecret: String
        get() = wechatAppSecretStore
        set(appSecret) {
            wechatAppSecretStore = appSecret
            mapChangedByAPI[ConfigKeys.WECHATAPP_SECRET.value] = true
        }

    var wechatAppId: String
        get() = wechatAppIdStore
        set(appId) {
            wechatAppIdStore = appId
            mapChangedByAPI[ConfigKeys.WECHATAPP_ID.value] = true
        }

    var VKAppId: String
        get() = vkAppIdStore
        set(appId) {
            vkAppIdStore = appId
            mapChangedByAPI[ConfigKeys.VKAPP_ID.value] = true
        }

    var wechatPaymentKey: String
        get() = wechatPaymentKeyStore
        set(key) {
            wechatPaymentKeyStore = key
            mapChangedByAPI[ConfigKeys.WECHATPAYMENT_KEY.value] = true
        }

    fun setHivePermissionViewOn(value: Boolean) { hivePermissionViewOn = value }
    @get:JvmName("hivePermissionViewOnValue")
    @set:JvmName("hivePermissionViewOnValue")
    var hivePermissionViewOn: Boolean
        get() = hivePermissionViewOnStore
        @Deprecated("4.16.2, GCPSDK4-906")
        set(bool) {
            hivePermissionViewOnStore = bool
            // A non-empty PERMISSION_VIEW_PAGE_SHOWN property forces the stored value back to
            // true. Setting false after the page has been shown still reads true, and the flag is
            // set either way.
            if (TextUtils.isEmpty(Property.INSTANCE.getValue(AuthKeys.PERMISSION_VIEW_PAGE_SHOWN)) == false) {
                hivePermissionViewOnStore = true
            }
            mapChangedByAPI[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] = true
        }

    var hiveOrientation: HiveOrientation
        get() = Configuration.hiveOrientation
        set(orientation) {
            Configuration.hiveOrientation = orientation
            mapChangedByAPI[ConfigKeys.HIVE_ORIENTATION.value] = true
        }

    /**
     * The getter reports negative values from Util as 0, while toMap reports the raw value.
     */
    var systemUI: Int
        get() = if (Util.getSystemUI() < 0) 0 else Util.getSystemUI()
        set(systemUI) {
            Util.setSystemUI(systemUI)
            mapChangedByAPI[ConfigKeys.SYSTEM_UI.value] = true
        }

    var market: String
        get() = Configuration.market
        set(market) {
            Configuration.market = market
            mapChangedByAPI[ConfigKeys.MARKET.value] = true
        }

    /**
     * Replaces the whole map by reference, with no copy. The default argument installs an empty
     * map.
     */
    fun setPermissions(permissionMap: Map<HIVEPermissionType, Any> = mutableMapOf()) {
        permissionsStore = permissionMap
        mapChangedByAPI[ConfigKeys.PERMISSIONS.value] = true
    }

    val permissions: Map<HIVEPermissionType, Any>
        get() = permissionsStore

    /**
     * Read timeout settings. The default value is 8 seconds.
     */
    var httpReadTimeout: Int
        get() = Configuration.readTimeoutSeconds
        set(timeoutSeconds) {
            Configuration.readTimeoutSeconds = timeoutSeconds
            mapChangedByAPI[ConfigKeys.HTTP_READ_TIMEOUT.value] = true
        }

    /**
     * Connect timeout settings. The default value is 8 seconds.
     */
    var httpConnectTimeout: Int
        get() = Configuration.connectTimeoutSeconds
        set(timeoutSeconds) {
            Configuration.connectTimeoutSeconds = timeoutSeconds
            mapChangedByAPI[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] = true
        }

    /**
     * Connect timeout settings, for Chat SDK connection.
     */
    var chatConnectionTimeout: Int
        get() = Configuration.chatConnectionTimeout
        set(timeoutSeconds) {
            Configuration.chatConnectionTimeout = timeoutSeconds
        }

    var maxGameLogSize: Int
        get() = maxGameLogSizeStore
        set(maxCount) {
            maxGameLogSizeStore = maxCount
            mapChangedByAPI[ConfigKeys.MAX_GAMELOG_SIZE.value] = true
        }

    /**
     * Stores the caller's array by reference, so later changes to that array show through this
     * getter and toMap.
     */
    var trackers: JSONArray
        get() = trackersJsonArray
        set(trackers) {
            trackersJsonArray = trackers
            mapChangedByAPI[ConfigKeys.TRACKERS.value] = true
        }

    /**
     * Both flags are false unless an agreement entry's decoded config holds the key; see
     * findValueInAgreementScheme.
     */
    val ageGateU16Agree: Boolean
        get() = findValueInAgreementScheme("age_gate_u16_gdpr")

    val legalGuardianConsentAgree: Boolean
        get() = findValueInAgreementScheme("age_gate_threshold_consent")

    /**
     * Reads the stored agreement data, a JSON array whose objects carry a "scheme" URI. Each URI's
     * "agreement" query parameter is Base64 text that decodes into a JSON object. The first object
     * that has the key decides the result. Any parse or decode exception ends the scan with false,
     * even if a later entry would hold the key; no match also gives false.
     */
    private fun findValueInAgreementScheme(key: String): Boolean {
        val jsonArrayStr = Property.INSTANCE.getValue("authv4.agreement_agreed_data")

        try {
            val jsonArray = JSONArray(jsonArrayStr)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(i) ?: continue
                val scheme = jsonObject.optString("scheme") ?: continue
                val base64Str = Uri.parse(scheme).getQueryParameter("agreement")
                val agreementConfigJsonObject: JSONObject? = base64Str?.run {
                    val base64Bytes = StringUtil.toBase64Decode(this.toByteArray())
                    base64Bytes?.let {
                        JSONObject(String(it))
                    }
                }
                if (agreementConfigJsonObject?.has(key) == true) {
                    return agreementConfigJsonObject.optBoolean(key)
                }
            }
        } catch (e: Exception) {
            LoggerImpl.d("[findValueInAgreementScheme] exception : $e")
        }
        return false
    }

    var agreementDetermineBase: String
        get() = Configuration.agreementDetermineBase
        set(value) {
            Configuration.agreementDetermineBase = value
        }

    /**
     * Always false when ageGateU13 was true at its first read (see ageGateU13BeforeCallingSetup).
     * Otherwise the base is compared case-insensitively, so "Account" counts.
     */
    val isAgreementDetermineBaseAccount: Boolean
        get() = when(ageGateU13BeforeCallingSetup) {
            true -> false
            else -> agreementDetermineBase.lowercase(Locale.ROOT) == "account"
        }

    fun getAuthV1Agreement(): Boolean = authV1Agreement
    @get:JvmName("authV1AgreementValue")
    var authV1Agreement: Boolean
        get() = authV1AgreementStore
        set(flag) {
            authV1AgreementStore = flag
            mapChangedByAPI[ConfigKeys.AUTH_V1_AGREEMENT.value] = true
        }

    var companyIndex: Int
        get() = Configuration.companyIndex
        set(companyIndex) {
            Configuration.companyIndex = companyIndex
            mapChangedByAPI[ConfigKeys.COMPANY_INDEX.value] = true
        }

    var company: String
        get() = Configuration.company
        set(company) {
            Configuration.company = company
            mapChangedByAPI[ConfigKeys.COMPANY.value] = true
        }

    var channel: String
        get() = Configuration.channel
        set(channel) {
            Configuration.channel = channel
            mapChangedByAPI[ConfigKeys.CHANNEL.value] = true
        }

    var analyticsSendLimit: Int
        get() = AnalyticsImpl.analyticsSendLimit
        set(value) {
            AnalyticsImpl.analyticsSendLimit = value
            mapChangedByAPI[ConfigKeys.ANALYTICS_SEND_LIMIT.value] = true
        }

    var analyticsQueueLimit: Int
        get() = AnalyticsImpl.analyticsQueueLimit
        set(value) {
            AnalyticsImpl.analyticsQueueLimit = value
            mapChangedByAPI[ConfigKeys.ANALYTICS_QUEUE_LIMIT.value] = true
        }

    var analyticsSendCycleSeconds: Float
        get() = AnalyticsImpl.analyticsSendCycleSeconds
        set(value) {
            AnalyticsImpl.analyticsSendCycleSeconds = coerceAnalyticsSendCycle(value)
            mapChangedByAPI[ConfigKeys.ANALYTICS_SEND_CYCLE.value] = true
        }

    /**
     * Caps only the upper end: values above 30 are logged and replaced with 30, so 45.0 becomes
     * 30.0. Zero and negative values pass unchanged. The log message truncates both numbers with
     * toInt.
     */
    private fun coerceAnalyticsSendCycle(seconds: Float): Float {
        if (seconds > ANALYTICS_SEND_CYCLE_LIMIT_SECONDS) {
            LoggerImpl.d(
                "[Analytics] Analytics Send Cycle (${seconds.toInt()}s) is over the limit. " +
                        "Setting to the maximum value(${ANALYTICS_SEND_CYCLE_LIMIT_SECONDS.toInt()}s)."
            )
            return ANALYTICS_SEND_CYCLE_LIMIT_SECONDS
        }
        return seconds
    }

    var facebookPermissions: List<String>?
        get() = facebookPermissionsStore
        set(permissions) {
            facebookPermissionsStore = permissions
            // Flagging FACEBOOK_PERMISSIONS also keeps a null set here from being replaced by the
            // file's list on a later parse.
            mapChangedByAPI[ConfigKeys.FACEBOOK_PERMISSIONS.value] = true
        }

    var hiveTimeZone: JSONObject
        get() = Configuration.timezone
        set(baseData) {
            Configuration.timezone = baseData
        }

    var googleServerClientId: String
        get() = googleServerClientIdStore
        set(id) {
            googleServerClientIdStore = id
            mapChangedByAPI[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] = true
        }

    var signInAppleServiceId: String
        get() = signInAppleServiceIdStore
        set(id) {
            signInAppleServiceIdStore = id
            mapChangedByAPI[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] = true
        }

    var hiveCommunityUrl: String
        get() = Configuration.hiveCommunityUrl
        set(url) {
            Configuration.hiveCommunityUrl = url
            mapChangedByAPI[ConfigKeys.HIVE_COMMUNITY_URL.value] = true
        }

    var crossPromotionBannerShowing: Boolean
        get() = Configuration.crossPromotionBannerShowing
        set(isShow) {
            Configuration.crossPromotionBannerShowing = isShow
            mapChangedByAPI[ConfigKeys.CROSS_PROMOTION_BANNER_SHOWING.value] = true
        }

    fun getHiveCountry(): String = hiveCountry
    @get:JvmName("hiveCountryValue")
    val hiveCountry: String
        get() = Configuration.hiveCountry

    /**
     * Builds a report map from the same sources the getters use, but with mixed types. Age gate,
     * timeouts, maxGameLogSize, systemUI and useLog are converted to String. Other values stay as
     * Int, Boolean, enum, List, Map or JSONArray, so consumers must not assume one type. Zone is
     * reported by its enum name.
     */
    fun toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map[ConfigKeys.AGE_GATE_U13.value] = Configuration.ageGateU13.toString()
        map[ConfigKeys.APP_ID.value] = appId
        map[ConfigKeys.COMPANY.value] = Configuration.company
        map[ConfigKeys.COMPANY_INDEX.value] = Configuration.companyIndex
        map[ConfigKeys.CHANNEL.value] = Configuration.channel
        map[ConfigKeys.CROSS_PROMOTION_BANNER_SHOWING.value] = Configuration.crossPromotionBannerShowing
        map[ConfigKeys.FACEBOOK_PERMISSIONS.value] = facebookPermissionsStore
        map[ConfigKeys.GAME_LANGUAGE.value] = hiveLanguage
        map[ConfigKeys.GOOGLE_SERVER_CLIENT_ID.value] = googleServerClientIdStore
        map[ConfigKeys.HIVE_ORIENTATION.value] = Configuration.hiveOrientation
        map[ConfigKeys.HIVE_PERMISSSION_VIEW_ON.value] = hivePermissionViewOnStore
        map[ConfigKeys.HTTP_CONNECT_TIMEOUT.value] = Configuration.connectTimeoutSeconds.toString()
        map[ConfigKeys.HTTP_READ_TIMEOUT.value] = Configuration.readTimeoutSeconds.toString()
        map[ConfigKeys.MARKET.value] = Configuration.market
        map[ConfigKeys.MAX_GAMELOG_SIZE.value] = maxGameLogSizeStore.toString()
        map[ConfigKeys.PERMISSIONS.value] = permissions
        map[ConfigKeys.QQAPP_ID.value] = qqAppIdStore
        map[ConfigKeys.SERVER_ID.value] = Configuration.serverId
        map[ConfigKeys.SYSTEM_UI.value] = Util.getSystemUI().toString()
        map[ConfigKeys.TRACKERS.value] = trackersJsonArray
        map[ConfigKeys.USE_LOG.value] = Logger.logEnable.toString()
        map[ConfigKeys.VKAPP_ID.value] = vkAppIdStore
        map[ConfigKeys.WECHATAPP_ID.value] = wechatAppIdStore
        map[ConfigKeys.WECHATAPP_SECRET.value] = wechatAppSecretStore
        map[ConfigKeys.WECHATPAYMENT_KEY.value] = wechatPaymentKeyStore
        map[ConfigKeys.ZONE.value] = Configuration.zone.name
        map[ConfigKeys.SIGN_IN_APPLE_SERVICE_ID.value] = signInAppleServiceIdStore
        map[ConfigKeys.AUTH_V1_AGREEMENT.value] = authV1AgreementStore
        map[ConfigKeys.HIVE_COMMUNITY_URL.value] = Configuration.hiveCommunityUrl
        map[ConfigKeys.AGREEMENT_DETERMINE_BASE.value] = Configuration.agreementDetermineBase
        return map
    }

    /**
     * parse Argument Configuration Data(Android)
     * @param context
     * @param argConfig json type - argument data (e.g. {"serverId": "<serverId>", "channel":"<null, C2S, TPS>"})
     * @return "false" if fail the parsing
     */
    fun parseArgConfigurationData(context: Context?, argConfig: JSONObject): Boolean {
        Log.e("Hive", "ConfigurationImpl parseArgConfigurationData")
        // Each recognised key is applied through the public setters, so it also flags
        // mapChangedByAPI and later resource reloads keep it. Keys absent from argConfig change
        // nothing.
        if (context == null) {
            Log.e("Hive", "context is null, Call to com.galvivo.Configuration.setContext() on Activity.onCreate()")
            return false
        }

        try {
            Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, parse data start")

            // True sets only Logger.logEnable: not the core logger switch, and no flag. False
            // changes nothing.
            if(argConfig.has("showLog")){
                if (argConfig.optBoolean("showLog")) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, showLog true")
                    Logger.logEnable = true
                }
            }

            // Both branches go through the zone setter, so after setup either one is ignored with
            // a warning.
            if(argConfig.has("useSandbox")){
                if (argConfig.optBoolean("useSandbox")) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, useSandbox")
                    zone = HiveZoneType.SANDBOX
                } else {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, useLive")
                    zone = HiveZoneType.REAL
                }
            }

            if(argConfig.has("appId")){
                if (TextUtils.isEmpty(argConfig.optString("appId")) == false) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, appId")
                    appId = argConfig.optString("appId")
                }
            }

            // Stores the Strings "true" or "false", unlike the Booleans the file parser puts in
            // the same map.
            if(argConfig.has("permissionWriteExternalStorage")){
                val map = HashMap<HIVEPermissionType, String>()
                if (argConfig.optBoolean("permissionWriteExternalStorage")) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, permissionWriteExternalStorage true")
                    map[HIVEPermissionType.SDWRITE] = "true"
                } else {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, permissionWriteExternalStorage false")
                    map[HIVEPermissionType.SDWRITE] = "false"
                }
                setPermissions(map)
            }

            if(argConfig.has("serverId")){
                if (TextUtils.isEmpty(argConfig.optString("serverId")) == false) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, serverId : ${argConfig.optString("serverId")}")
                    // Goes through the serverId setter, so this can send the server-selection
                    // analytics logs described there.
                    serverId = argConfig.optString("serverId")
                }
            }

            if(argConfig.has("gameLanguage")){
                if (TextUtils.isEmpty(argConfig.optString("gameLanguage")) == false) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, gameLanguage : ${argConfig.optString("gameLanguage")}")
                    setHiveLanguage(argConfig.optString("gameLanguage"), isInternalCalled = false)
                }
            }

            if(argConfig.has("showNotice")){
                if (argConfig.optBoolean("showNotice") == false) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, showNotice false")
                    AuthImpl.showsNoticePopup = false
                } else {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, showNotice true")
                    AuthImpl.showsNoticePopup = true
                }
            }

            if(argConfig.has("channel")){
                if (TextUtils.isEmpty(argConfig.optString("channel")) == false) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, channel : ${argConfig.optString("channel")}")
                    channel = argConfig.optString("channel", "C2S")
                }
            }

            if(argConfig.has("timeoutSeconds")){
                // Only positive values apply, and only to the connect timeout; the read timeout is
                // untouched.
                if (argConfig.optInt("timeoutSeconds") > 0) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, timeoutSeconds : ${argConfig.optInt("timeoutSeconds")}")
                    httpConnectTimeout = argConfig.optInt("timeoutSeconds")
                }
            }

            if(argConfig.has("showHivePermissionView")){
                if (argConfig.optBoolean("showHivePermissionView") == false) {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, showHivePermissionView false")
                    // Through the hivePermissionViewOn setter, false is turned back into true once
                    // the permission view page has been shown.
                    hivePermissionViewOn = false
                } else {
                    Log.i("Hive", "ConfigurationImpl parseArgConfigurationData, showHivePermissionView true")
                    hivePermissionViewOn = true
                }
            }

            // Returned after every present key is applied. An exception instead yields false, and
            // settings applied before it remain.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
