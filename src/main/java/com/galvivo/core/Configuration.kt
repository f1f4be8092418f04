/*
 * Holds process-wide SDK settings in one singleton, some kept only in memory and some mirrored
 * into the property store named by CORE_CONFIG. Mirrored properties either read the store on every
 * get or load it once when the object is first touched. Their setters write the new value back
 * before calling write(), and remove the key for blank, null or non-positive values.
 * hiveInterfaceType, hiveCountry and timezone keep only their first real value. gameLanguage is
 * resolved through processLanguage, which also stores the result and passes it to HiveContext. The
 * analytics and session IDs are computed lazily, once per process.
 */
package com.galvivo.core

import android.util.Base64
import com.galvivo.core.configuration.HiveInterfaceType
import com.galvivo.core.configuration.HiveLanguage
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.configuration.HiveZoneType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

object Configuration {

    /**
     * Name of the property store that every persisted key below is read from and written to.
     */
    private const val CORE_CONFIG = "hivecoreconfig.dat"

    /**
     * Keys inside that store; renaming one means values already saved under the old key are no
     * longer read.
     */
    private const val APP_INDEX = "coreconfig.app_index"
    private const val COMPANY_INDEX = "coreconfig.company_index"
    private const val COMPANY = "coreconfig.company"
    private const val COMPANY_NAME = "coreconfig.company_name"
    private const val GAME_INDEX = "coreconfig.game_index"
    private const val GAME_ID = "coreconfig.game_id"
    private const val WHITELIST_DOMAIN = "coreconfig.whitelist_domain"
    private const val MIRROR_URL = "coreconfig.mirror_url"
    private const val HIVE_AGE_GATE_U13 = "coreconfig.hive_age_gate_u13"
    private const val HIVE_LANGUAGE = "coreconfig.hive_language"
    private const val HIVE_ANALYTICS_ID = "coreconfig.hive_analytics_id"
    private const val IS_OFFLINE_MODE = "coreconfig.is_offline_mode"
    private const val IS_CCU_DEACTIVATE = "coreconfig.is_ccu_deactivate"

    /**
     * Fallback language whenever neither the input nor any table lookup in processLanguage yields
     * a code.
     */
    private val HIVE_LANGUAGE_DEFAULT = HiveLanguage.LanguageEN
    /**
     * Also the sentinel that hiveCountry's setter checks to decide whether it may still accept a
     * value.
     */
    const val HIVE_COUNTRY_DEFAULT = "UNKNOWN"

    /** Tipo de interface; só pode ser definido uma vez, padrão V4 */
    var hiveInterfaceType: HiveInterfaceType? = null
        get() = field ?: HiveInterfaceType.V4
        set(value) {
            // The first non-null assignment wins and later ones are ignored. Until then the getter
            // reports V4, so isExitEventEnabled and getInterfaceVersion behave as V4.
            if (field == null) field = value
        }

    /**
     * The getter ignores the backing field and parses the stored text on each read, so the store
     * is the source of truth; a missing key reads as false.
     */
    var isCcuDeactivate: Boolean = false
        get() = PropertyManager.getInstance(CORE_CONFIG)
            .get(IS_CCU_DEACTIVATE, "false").toBoolean()
        set(value) {
            field = value
            // apply returns the same store instance, so write() is called only after the key has
            // been set on it.
            PropertyManager.getInstance(CORE_CONFIG).apply {
                set(IS_CCU_DEACTIVATE, value.toString())
            }.write()
        }

    /**
     * Java callers use getZone(); the property getter is renamed to zoneValue so its JVM name does
     * not clash with this function. The same pattern recurs below.
     */
    fun getZone(): HiveZoneType = zone
    /** Zona/ambiente */
    @get:JvmName("zoneValue")
    var zone: HiveZoneType = HiveZoneType.REAL

    /** Timeout de leitura (segundos) */
    var readTimeoutSeconds: Int = 8

    /** Timeout de conexão (segundos) */
    var connectTimeoutSeconds: Int = 8

    var retryNetwork: Boolean = true

    /**
     * True only when hiveInterfaceType is V4, which includes the case where it was never set.
     */
    fun isExitEventEnabled(): Boolean = isExitEventEnabled
    @get:JvmName("isExitEventEnabledValue")
    val isExitEventEnabled: Boolean
        get() = hiveInterfaceType == HiveInterfaceType.V4

    /** Indica se está em execução no ambiente Facebook Cloud */
    val isRunningInFacebookCloud: Boolean by lazy { isFacebookCloudAvailable() }

    /**
     * Same read-through pattern as isCcuDeactivate: every get parses the stored value, and a
     * missing key reads as false.
     */
    var isOfflineMode: Boolean = false
        get() = PropertyManager.getInstance(CORE_CONFIG).get(IS_OFFLINE_MODE, "false").toBoolean()
        set(value) {
            field = value
            PropertyManager.getInstance(CORE_CONFIG).apply {
                set(IS_OFFLINE_MODE, value.toString())
            }.write()
        }

    /**
     * The store is consulted only while the in-memory value is blank, so a value set in this
     * session wins. A blank set removes the key, and later reads then return an empty string.
     */
    var company: String = ""
        get() = if (field.isBlank()) PropertyManager.getInstance(CORE_CONFIG).get(COMPANY).orEmpty() else field
        set(value) {
            field = value
            PropertyManager.getInstance(CORE_CONFIG).apply {
                if (value.isBlank()) remove(COMPANY) else set(COMPANY, value)
            }.write()
        }

    var companyName: String = ""
        get() = if (field.isBlank()) PropertyManager.getInstance(CORE_CONFIG).get(COMPANY_NAME).orEmpty() else field
        set(value) {
            field = value
            PropertyManager.getInstance(CORE_CONFIG).apply {
                if (value.isBlank()) remove(COMPANY_NAME) else set(COMPANY_NAME, value)
            }.write()
        }

    /**
     * Only positive indexes count as set: a field of 0 or -1 falls through to the store, and a
     * missing key gives -1. Example: setting 0 removes COMPANY_INDEX, so the next read returns -1.
     */
    var companyIndex: Int = -1
        get() = if (field > 0) field else PropertyManager.getInstance(CORE_CONFIG).get(COMPANY_INDEX)?.toInt() ?: -1
        set(value) {
            field = value
            PropertyManager.getInstance(CORE_CONFIG).apply {
                if (value <= 0) remove(COMPANY_INDEX) else set(COMPANY_INDEX, value.toString())
            }.write()
        }

    /**
     * Same positive-only rule as companyIndex, using the APP_INDEX key.
     */
    var appindex: Int = -1
        get() = if (field > 0) field else PropertyManager.getInstance(CORE_CONFIG).get(APP_INDEX)?.toInt() ?: -1
        set(value) {
            field = value
            PropertyManager.getInstance(CORE_CONFIG).apply {
                if (value <= 0) remove(APP_INDEX) else set(APP_INDEX, value.toString())
            }.write()
        }

    /**
     * Same blank-means-unset pattern as company.
     */
    var gameId: String = ""
        get() = if (field.isBlank()) PropertyManager.getInstance(CORE_CONFIG).get(GAME_ID).orEmpty() else field
        set(value) {
            field = value
            PropertyManager.getInstance(CORE_CONFIG).apply {
                if (value.isBlank()) remove(GAME_ID) else set(GAME_ID, value)
            }.write()
        }

    /**
     * Kept as text rather than Int, so unlike companyIndex only a blank value counts as unset.
     */
    var gameIndex: String = ""
        get() = if (field.isBlank()) PropertyManager.getInstance(CORE_CONFIG).get(GAME_INDEX).orEmpty() else field
        set(value) {
            field = value
            PropertyManager.getInstance(CORE_CONFIG).apply {
                if (value.isBlank()) remove(GAME_INDEX) else set(GAME_INDEX, value)
            }.write()
        }

    fun getAppId(): String = appId
    @get:JvmName("appIdValue")
    var appId: String = Product.getAppIdentifier() ?: ""

    var hiveCertificationKey: String = ""

    var channel: String = "C2S"

    var market: String = ""

    fun getPrimaryClientId(): String = primaryClientId
    @get:JvmName("primaryClientIdValue")
    var primaryClientId: String = ""

    var chatConnectionTimeout: Int = 60

    var verificationMode: String = ""

    var effectiveStatusAgeRange: Int = -1000

    fun getServerId(): String = serverId
    @get:JvmName("serverIdValue")
    var serverId: String = ""

    var sdkVersion: String = "4.26.6.0"

    fun getTrackVersion(): String = trackVersion
    @get:JvmName("trackVersionValue")
    var trackVersion: String = "Release"

    fun getSdkBuildTime(): String = sdkBuildTime
    @get:JvmName("sdkBuildTimeValue")
    var sdkBuildTime: String = "202608101036"

    var googleLegacySupport: Boolean = false

    fun isEEACountry(): Boolean = isEEACountry
    @get:JvmName("isEEACountryValue")
    var isEEACountry: Boolean = false

    /**
     * True for EEA countries, or when hiveCountry is exactly "GB". While hiveCountry is still
     * UNKNOWN, only isEEACountry decides.
     */
    val isGDPRCountry: Boolean
        get() = isEEACountry || hiveCountry == "GB"

    fun isFunTapUnderGovernmentReview() = isFunTapUnderGovernmentReview
    @get:JvmName("isFunTapUnderGovernmentReviewValue")
    var isFunTapUnderGovernmentReview = false

    var minGooglePlayServices: Int = 0

    var unsupportedUAShareType: List<String>? = null

    fun setFacebookPermissionList(value: List<String>?) { facebookPermissionList = value }
    @get:JvmName("facebookPermissionListValue")
    @set:JvmName("facebookPermissionListValue")
    var facebookPermissionList: List<String>? = null

    /**
     * Both accessors of metaData are renamed, so these explicit functions can carry the
     * getMetaData and setMetaData names.
     */
    fun getMetaData(): JSONObject? = metaData
    fun setMetaData(value: JSONObject?) { metaData = value }
    @set:JvmName("metaDataValue")
    @get:JvmName("metaDataValue")
    var metaData: JSONObject? = null

    var isMirrorUrlDirect = false

    fun isUsedAgeRange(): Boolean = isUsedAgeRange
    @get:JvmName("isUsedAgeRangeValue")
    var isUsedAgeRange: Boolean = false

    fun getGameLanguage(): String = gameLanguage
    @get:JvmName("gameLanguageValue")
    var gameLanguage: String = run {
        PropertyManager.getInstance(CORE_CONFIG).get(HIVE_LANGUAGE)
            ?.takeIf { it.isNotBlank() }
            ?: processLanguage(null)
    }
        set(value) {
            // Every assignment is mapped through processLanguage, so the field holds the resolved
            // code, not the raw input; a blank input falls back the same way null does.
            field = processLanguage(value)
        }

    var hiveOrientation: HiveOrientation = HiveOrientation.UNDEFINED

    fun getHiveTheme(): HiveTheme = hiveTheme
    @get:JvmName("hiveThemeValue")
    var hiveTheme: HiveTheme = HiveTheme.HiveLight

    /** Só aceita um novo valor enquanto ainda for o padrão */
    var hiveCountry: String = HIVE_COUNTRY_DEFAULT
        set(value) {
            // Only the first change away from UNKNOWN sticks. Assigning UNKNOWN itself keeps the
            // sentinel, so a real value can still be set afterwards.
            if (field == HIVE_COUNTRY_DEFAULT) {
                field = value
            }
        }

    var timezone: JSONObject = JSONObject()
        set(value) {
            // Accepted only while the current object has no keys, so the first non-empty
            // JSONObject wins. Assigning an empty one leaves the field replaceable.
            if (field.length() <= 0) {
                field = value;
            }
        }

    fun getAnalyticsId(): String = analyticsId
    @get:JvmName("analyticsIdValue")
    val analyticsId: String by lazy { createAnalyticsId() }

    /**
     * Raw stored text as read at initialization, null if the key was absent. ageGateU13's setter
     * does not update it.
     */
    var rawValueAgeGateU13: String? =
        PropertyManager.getInstance(CORE_CONFIG).get(HIVE_AGE_GATE_U13)

    fun getAgeGateU13(): Boolean = ageGateU13
    @get:JvmName("ageGateU13Value")
    var ageGateU13: Boolean = PropertyManager.getInstance(CORE_CONFIG)
        .get(HIVE_AGE_GATE_U13, "false").toBoolean()
        set(value) {
            // The store is written only when the value actually changes.
            if (field != value) {
                field = value
                PropertyManager.getInstance(CORE_CONFIG).apply {
                    set(HIVE_AGE_GATE_U13, value.toString())
                }.write()
            }
        }

    var isUrlEncode: String = "Y"

    var mirrorUrl: String? = PropertyManager.getInstance(CORE_CONFIG).get(MIRROR_URL)
        set(value) {
            // Writes only on change; setting null removes MIRROR_URL instead of storing an empty
            // value.
            if (field != value) {
                field = value
                PropertyManager.getInstance(CORE_CONFIG).apply {
                    if (value == null) {
                        remove(MIRROR_URL)
                    } else {
                        set(MIRROR_URL, value)
                    }
                }.write()
            }
        }

    var whiteListDomains: String? = PropertyManager.getInstance(CORE_CONFIG).get(WHITELIST_DOMAIN)
        set(value) {
            // Unlike mirrorUrl, this writes to the store on every assignment, even when the value
            // is unchanged.
            field = value
            PropertyManager.getInstance(CORE_CONFIG).apply {
                if (value == null) {
                    remove(WHITELIST_DOMAIN)
                } else {
                    set(WHITELIST_DOMAIN, value)
                }
            }.write()
        }

    var agreementDetermineBase: String = "device"

    var useHercules: Boolean = true

    var crossPromotionBannerShowing: Boolean = true

    /**
     * Captured on first access and fixed for the rest of the process.
     */
    val sessionId: Long by lazy { currentHiveTimeSeconds() }

    private fun createAnalyticsId(): String {
        // UUID.fromString throws on malformed text; runCatching logs that case and treats it the
        // same as a missing key.
        var uuid = runCatching {
            PropertyManager.getInstance(CORE_CONFIG).get(HIVE_ANALYTICS_ID)
                ?.let(UUID::fromString)
        }.onFailure {
            Logger.coreLog("load AnalyticsId exception : $it", Logger.LogType.Warning)
        }.getOrNull()

        // A missing or unparsable ID is replaced with a random UUID and saved, so later processes
        // reuse it.
        if (uuid == null) {
            uuid = UUID.randomUUID()
            PropertyManager.getInstance(CORE_CONFIG).apply {
                set(HIVE_ANALYTICS_ID, uuid.toString())
            }.write()
        }

        // Packs the 16 UUID bytes in little-endian order, least significant half first.
        val buffer = ByteBuffer.wrap(ByteArray(16)).apply { order(ByteOrder.LITTLE_ENDIAN) }
        with(buffer) {
            putLong(uuid.leastSignificantBits)
            putLong(uuid.mostSignificantBits)
        }
        // Base64 of 16 bytes without line breaks gives a 24-character string ending in "==".
        return Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
    }

    private fun isFacebookCloudAvailable(): Boolean {
        // True when the named class can be loaded; any failure gives false.
        // isRunningInFacebookCloud caches the result through lazy.
        return runCatching { Class.forName("com.galvivo.FacebookCloud") }.isSuccess
    }

    var googleServerClientId = ""

    var googlePlayGamesServerClientId = ""

    var wechatSecret = ""

    var wechatPaymentKey = ""

    var adjustKey = ""

    var singularKey = ""

    var appsflyerKey = ""

    var airbridgeKey = ""

    var airbridgeAppName = ""

    var airbridgeSecretId = ""

    var airbridgeSecret = ""

    var dmmSecretKey = ""

    var dmmClientId = ""

    var dmmClientSecret = ""

    var adjustSecretId: String = ""
    var adjustInfo1: String = ""
    var adjustInfo2: String = ""
    var adjustInfo3: String = ""
    var adjustInfo4: String = ""

    var hiveCommunityUrl = ""

    var chinaMarketVivoOpenId: String = ""

    var chinaMarketVivoAppId: String = ""

    val interfaceVersion: String @JvmName("interfaceVersionValue") get() = getInterfaceVersion()

    fun getInterfaceVersion(): String {
        // Maps the interface type to a version string. The getter never returns null, so the null
        // branch only makes the when exhaustive.
        return when (hiveInterfaceType) {
            HiveInterfaceType.C2S -> "C2S.26.6.0"
            HiveInterfaceType.V1 -> "1.26.6.0"
            HiveInterfaceType.V4, null -> "4.26.6.0"
        }
    }

    /**
     * Divides the time value by 1000 with truncation, so 1500 gives 1.
     */
    private fun currentHiveTimeSeconds(): Long = (HiveTime.getHiveTime().time / 1000).toLong()

    private fun processLanguage(languageInput: String?): String {
        // Precedence: non-blank input, then Platform.language, then the default language's value.
        val hiveLanguage = languageInput?.takeIf { it.isNotBlank() } ?: Platform.language ?: HIVE_LANGUAGE_DEFAULT.value

        // Maps lookup keys to output codes. "zh" maps to the marker "exception", which the second
        // table resolves. If parsing failed, the empty table would send every input to the
        // default.
        val jsonDataStandardLanguageTable = runCatching {
            JSONObject("""{"ko":"ko","en":"en","ja":"ja","zh-hans":"zh-hans","zh-hant":"zh-hant","ru":"ru","de":"de","fr":"fr","es":"es","id":"id","th":"th","tr":"tr","vi":"vi","it":"it","pt":"pt","ar":"ar","tl":"tl","zh":"exception","zh_HK":"zh-hant","zh_TW":"zh-hant","zh_MO":"zh-hant","zh_CN":"zh-hans","zh_SG":"zh-hans"}""")
        }.getOrElse {
            Logger.coreLog("[Configuration] processLanguage() jsonDataStandardLanguageTable e: ${it.message}", Logger.LogType.Warning)
            JSONObject()
        }

        val jsonDataExceptionLanguageTable = runCatching {
            JSONObject("""{"zh":"zh-hant"}""")
        }.getOrElse {
            Logger.coreLog("[Configuration] processLanguage() jsonDataExceptionLanguageTable e: ${it.message}", Logger.LogType.Warning)
            JSONObject()
        }

        // Reads the default locale's script by reflection; if the call fails, scriptName stays
        // null and the script lookup is skipped.
        val scriptName = runCatching {
            Locale.getDefault().javaClass
                .getMethod("getScript")
                .invoke(Locale.getDefault()) as String
        }.getOrElse {
            it.stackTrace
            null
        }?.lowercase(Locale.US)

        // Lowercasing with Locale.US avoids locale-specific case rules, such as the Turkish
        // dotless i, that would miss the table keys.
        val languageCode = hiveLanguage.lowercase(Locale.US)
        var localCode: String? = null

        if (scriptName != null) {
            // Example: language "zh" with script "Hant" builds "zh-hant", which maps to "zh-hant".
            val scriptCode = String.format("%s-%s", languageCode, scriptName).lowercase(Locale.US)
            try {
                localCode = jsonDataStandardLanguageTable.opt(scriptCode) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() scriptCode e: $e", Logger.LogType.Warning)
            }
        }

        // The country always comes from the device locale, even when an explicit language was
        // passed in.
        val country = Locale.getDefault().country.uppercase(Locale.US)

        if (localCode == null) {
            // Example: "zh" with country "TW" builds "zh_TW", which maps to "zh-hant"; this
            // matches the table's lowercase-language, uppercase-country keys.
            val countryCode = String.format("%s_%s", hiveLanguage.lowercase(Locale.US), country)
            try {
                localCode = jsonDataStandardLanguageTable.opt(countryCode) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() countryCode e: $e", Logger.LogType.Warning)
            }
        }

        if (localCode == null) {
            val currentLanguage = hiveLanguage.lowercase(Locale.US)
            try {
                val lang = jsonDataStandardLanguageTable.opt(currentLanguage) as? String
                // Example: a bare "zh" with no script or country match yields "exception" and then
                // "zh-hant". An unknown code such as "xx" leaves localCode null.
                if (lang == "exception") {
                    localCode = jsonDataExceptionLanguageTable.opt(currentLanguage) as? String
                } else {
                    localCode = lang
                }
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() currentLanguage e: $e", Logger.LogType.Warning)
            }
        }

        val finalLanguage = localCode ?: HIVE_LANGUAGE_DEFAULT.value

        // Every call stores the result and updates the context locale, so assigning gameLanguage
        // has these side effects too.
        PropertyManager.getInstance(CORE_CONFIG).apply {
            set(HIVE_LANGUAGE, finalLanguage)
        }.write()

        HiveContext.updateLocale(finalLanguage)

        return finalLanguage
    }
}
