/*
 * Holds process-wide SDK settings in one singleton. Most fields are plain mutable values that the
 * host assigns. A few properties are backed by the "hivecoreconfig.dat" property store: the age
 * gate, language, mirror URL, whitelist domains and analytics ID. These are read when the object
 * first initializes, and their setters or lazy initializers write back and call write() so the
 * change is kept. The interface type, country and timezone accept only their first real
 * assignment. Any language value passes through processLanguage, which resolves it against the
 * device locale, stores the result and pushes it to HiveContext.
 */
package com.prilerex.hivecore

import android.util.Base64
import com.prilerex.hivecore.Logger.LogType
import com.prilerex.hivecore.configuration.HiveInterfaceType
import com.prilerex.hivecore.configuration.HiveLanguage
import com.prilerex.hivecore.configuration.HiveOrientation
import com.prilerex.hivecore.configuration.HiveTheme
import com.prilerex.hivecore.configuration.HiveZoneType
import org.json.JSONException
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID

object Configuration {
    private const val CORE_CONFIG: String = "hivecoreconfig.dat"
    private const val HIVE_LANGUAGE: String = "coreconfig.hive_language"
    private const val HIVE_ANALYTICS_ID: String = "coreconfig.hive_analytics_id"
    private const val HIVE_AGE_GATE_U13: String = "coreconfig.hive_age_gate_u13"
    private const val MIRROR_URL: String = "coreconfig.mirror_url"
    private const val WHITELIST_DOMAIN: String = "coreconfig.whitelist_domain"
    private const val HIVE_COUNTRY_DEFAULT = "UNKNOWN"
    private val HIVE_LANGUAGE_DEFAULT = HiveLanguage.LanguageEN //기본Language는 English
    var facebookPermissionList: List<String?>? = null
    var googleLegacySupport: Boolean = false
    private var _hiveInterfaceType: HiveInterfaceType? = null
    // Falls back to V4 while unset; can only be set once
    var hiveInterfaceType: HiveInterfaceType?
        get() = this._hiveInterfaceType ?: HiveInterfaceType.V4
        set(value) {
            if (this._hiveInterfaceType == null)
                this._hiveInterfaceType = value
        }

    val interfaceVersion: String
        get() {
            // hiveInterfaceType never reads as null here, because its getter falls back to V4. V4
            // and any other unlisted type therefore get the "4." string.
            return when (hiveInterfaceType) {
                HiveInterfaceType.C2S -> {
                    "C2S.22.0.4"
                }

                HiveInterfaceType.V1 -> {
                    "1.22.0.4"
                }

                else -> {
                    "4.22.0.4"
                }
            }
        }

    /**
     * This is true while the interface type is still unset, since the getter reports V4 then.
     */
    val isExitEventEnabled: Boolean
        get() = hiveInterfaceType == HiveInterfaceType.V4

    var isMirrorUrlDirect: Boolean = false

    var metaData: JSONObject? = null

    // google minimal versionCode
    var minGooglePlayServices = 0
        set

    // Zone
    var zone: HiveZoneType = HiveZoneType.REAL

    // read timeout
    var readTimeoutSeconds: Int = 8

    // connect timeout
    var connectTimeoutSeconds: Int = 8

    var retryNetwork = true
    var company: String = ""
    var companyIndex = -1
    var appindex = -1
    /**
     * This is evaluated once, when the object initializes, so a later change to the product
     * identifier is not picked up. A null result becomes an empty string.
     */
    var appId: String = Product.getAppIdentifier() ?: ""
    var hiveCertificationKey: String = ""
    //channel
    var channel: String = "C2S"
    var market: String = ""

    var serverId: String = ""

    /**
     * This is computed on first access and cached. It is true only if the named class can be
     * loaded. Any Throwable during lookup, including a missing class or a linkage error, gives
     * false.
     */
    val isRunningInFacebookCloud by lazy {
        try {
            Class.forName("com.galvivo.FacebookCloud")
        } catch (e: Throwable) {
            return@lazy false
        }
        return@lazy true
    }

    var sdkVersion: String = ""
        @JvmName("getSdkVersion") get
    var trackVersion: String = "Release"
        @JvmName("getTrackVersion") get
    // format : yyyyMMddHHmm
    var sdkBuildTime: String = "202311301338"
        @JvmName("getSdkBuildTime") get

    //for Google
    var googleServerClientId: String = ""
    var googlePlayGamesServerClientId: String = ""

    //for wechat
    var wechatSecret: String = ""
    var wechatPaymentKey: String = ""

    //for Adjust
    var adjustKey: String = ""
    var adjustSecretId: String = ""
    var adjustInfo1: String = ""
    var adjustInfo2: String = ""
    var adjustInfo3: String = ""
    var adjustInfo4: String = ""

    //for Singular
    var singularKey: String = ""

    //for AppsFlyer
    var appsflyerKey: String = ""

    //for community url
    var hiveCommunityUrl: String = ""

    //for Hercules
    var useHercules: Boolean = true

    // 디폴트 테마
    var hiveTheme = HiveTheme.HiveLight

    // 디폴트 오리엔테이션
    var hiveOrientation = HiveOrientation.UNDEFINED

    // 국가설정
    var hiveCountry = HIVE_COUNTRY_DEFAULT
        set(value) {
            // This is a set-once guard. The value sticks only while the field still holds
            // "UNKNOWN", so assigning "UNKNOWN" itself leaves it open to a later assignment.
            if (field == HIVE_COUNTRY_DEFAULT)
                field = value
        }

    // Timezone
    var timezone = JSONObject()
        set(value) {
            // The value is accepted only while the current object has no keys. Assigning an empty
            // JSONObject therefore keeps it replaceable.
            if (field.length() <= 0) {
                field = value
            }
        }

    // Base64 of the stored UUID bytes (little-endian, least significant bits first)
    val analyticsId: String by lazy {
        // If no ID is stored, or the stored text isn't a valid UUID, a new random UUID is written
        // back, replacing the invalid text. The 16 bytes are Base64-encoded without line breaks,
        // which gives 24 characters ending in "==".
        val savedAnalyticsId = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_ANALYTICS_ID)
        val nAnalyticsId = savedAnalyticsId?.let {
            try {
                UUID.fromString(it)
            } catch (e: Exception) {
                Logger.coreLog("load AnalyticsId exception : ${e}", LogType.Warning)
                null
            }
        } ?: UUID.randomUUID().also {
            PropertyManager.getInstance(CORE_CONFIG)[HIVE_ANALYTICS_ID] = it.toString()
            PropertyManager.getInstance(CORE_CONFIG).write()
        }
        val buff = ByteBuffer.wrap(ByteArray(16))
        buff.order(ByteOrder.LITTLE_ENDIAN)
        buff.putLong(nAnalyticsId.leastSignificantBits)
        buff.putLong(nAnalyticsId.mostSignificantBits)
        Base64.encodeToString(buff.array(), Base64.NO_WRAP)
    }

    val sessionId by lazy {
        // This is captured once on first access and stays fixed for the life of the object. It is
        // the HiveTime millisecond value divided by 1000, so 1700000000123 ms gives 1700000000.
        HiveTime.getHiveTime().time / 1000
    }

    /**
     * The initial value comes from the store, with "false" used when the key is absent. The setter
     * persists only on an actual change, which avoids a disk write for repeated identical
     * assignments.
     */
    var ageGateU13: Boolean = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_AGE_GATE_U13, false.toString()).toBoolean()
        set(value) {
            if (field != value) {
                field = value
                PropertyManager.getInstance(CORE_CONFIG)[HIVE_AGE_GATE_U13] = value.toString()
                PropertyManager.getInstance(CORE_CONFIG).write()
            }
        }

    /**
     * A non-blank stored value is used as is, without re-resolving. When nothing is stored,
     * processLanguage(null) derives a code from the platform and also saves it. This initializer
     * relies on HIVE_LANGUAGE_DEFAULT being initialized above, since property initializers run top
     * to bottom.
     */
    var gameLanguage: String = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_LANGUAGE).let { str ->
        if(str.isNullOrBlank()) processLanguage(null)
        else str
    }
        set(value) {
            // Every assignment is normalized, persisted and pushed to HiveContext, even when the
            // value is unchanged.
            field = processLanguage(value)
        }

    var isUrlEncode = "Y"

    var mirrorUrl: String? = PropertyManager.getInstance(CORE_CONFIG).get(MIRROR_URL)
        set(value) {
            field = value
            // Assigning null deletes the stored key rather than storing an empty value. Each
            // assignment writes the store, changed or not.
            if (value == null) PropertyManager.getInstance(CORE_CONFIG).remove(MIRROR_URL)
            else PropertyManager.getInstance(CORE_CONFIG)[MIRROR_URL] = value
            PropertyManager.getInstance(CORE_CONFIG).write()
        }

    var whiteListDomains: String? = PropertyManager.getInstance(CORE_CONFIG).get(WHITELIST_DOMAIN)
        set(value) {
            field = value
            // Same persistence rule as mirrorUrl: null removes the key, and every assignment
            // triggers write().
            if (value == null) PropertyManager.getInstance(CORE_CONFIG).remove(WHITELIST_DOMAIN)
            else PropertyManager.getInstance(CORE_CONFIG)[WHITELIST_DOMAIN] = value
            PropertyManager.getInstance(CORE_CONFIG).write()
        }

    // China Market Vivo
    var chinaMarketVivoOpenId: String = ""
    var chinaMarketVivoAppId: String = ""

    var gameId = ""

    // Maps the requested (or platform) language to a supported Hive language code and stores it
    private fun processLanguage(inputLanguage: String?): String {

        // A blank or null input falls back to the platform language, then to the English default.
        val mLanguage = if (inputLanguage.isNullOrBlank()) Platform.getLanguage() ?: HIVE_LANGUAGE_DEFAULT.value else inputLanguage

        var jsonDataStandardLanguageTable = JSONObject()
        try {
            // Supported codes map to themselves, and the zh_XX regional keys map to simplified or
            // traditional forms. Plain "zh" maps to the sentinel "exception", which is redirected
            // through the second table below.
            jsonDataStandardLanguageTable = JSONObject(
                "{" +
                    "\"ko\":\"ko\"," +
                    "\"en\":\"en\"," +
                    "\"ja\":\"ja\"," +
                    "\"zh-hans\":\"zh-hans\"," +
                    "\"zh-hant\":\"zh-hant\"," +
                    "\"ru\":\"ru\"," +
                    "\"de\":\"de\"," +
                    "\"fr\":\"fr\"," +
                    "\"es\":\"es\"," +
                    "\"id\":\"id\"," +
                    "\"th\":\"th\"," +
                    "\"tr\":\"tr\"," +
                    "\"vi\":\"vi\"," +
                    "\"it\":\"it\"," +
                    "\"pt\":\"pt\"," +
                    "\"ar\":\"ar\"," +
                    "\"zh\":\"exception\"," +
                    "\"zh_HK\":\"zh-hant\"," +
                    "\"zh_TW\":\"zh-hant\"," +
                    "\"zh_MO\":\"zh-hant\"," +
                    "\"zh_CN\":\"zh-hans\"," +
                    "\"zh_SG\":\"zh-hans\"" +
                    "}"
            )
        } catch (e: JSONException) {
            Logger.coreLog("[Configuration] processLanguage() jsonDataStandardLanguageTable e: ${e.message}", LogType.Warning)
        }

        var jsonDataExceptionLanguageTable = JSONObject()
        try {
            jsonDataExceptionLanguageTable = JSONObject("{\"zh\":\"zh-hant\"}")
        } catch (e: JSONException) {
            Logger.coreLog("[Configuration] processLanguage() jsonDataExceptionLanguageTable e: ${e.message}", LogType.Warning)
        }

        // getScript is reached through reflection. Any failure yields null, and the script-based
        // lookup is then skipped.
        val scriptCode = try {
            Locale.getDefault().run {
                javaClass.getMethod("getScript").let {
                    (it.invoke(this) as String).lowercase(Locale.US)
                }
            }
        } catch (e: Exception) {
            e.stackTrace
            null
        }

        var currentLanguage: String? = null

        if (scriptCode != null) {
            // This first tries language plus script, e.g. "zh" with script "hant" gives "zh-hant",
            // which maps to "zh-hant". A locale without a matching script misses and falls
            // through.
            val scriptCodeCountry =  String.format(
                "%s-%s",
                mLanguage.lowercase(Locale.US),
                scriptCode
            ).lowercase(Locale.US)
            try {
                currentLanguage = jsonDataStandardLanguageTable.opt(
                    scriptCodeCountry
                ) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() scriptCode e: ${e.message}", LogType.Warning)
                currentLanguage = null
            }
        }

        // The country is uppercased to match the regional keys such as zh_CN.
        val countryCode = Locale.getDefault().country.uppercase(Locale.US)

        if (currentLanguage == null) {
            // This second attempt tries language plus country, e.g. "zh" with country "CN" gives
            // "zh_CN", which maps to "zh-hans". A code such as "en_US" has no entry and falls
            // through.
            val tempLanguage = String.format(
                "%s_%s",
                mLanguage.lowercase(Locale.US),
                countryCode
            )
            try {
                currentLanguage = jsonDataStandardLanguageTable.opt(
                    tempLanguage
                ) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() countryCode e: ${e.message}", LogType.Warning)
                currentLanguage = null
            }
        }

        // The last attempt uses the bare language: "en" gives "en", and "zh" gives "exception",
        // which the exception table turns into "zh-hant".
        if (currentLanguage == null) {
            currentLanguage = try {
                jsonDataStandardLanguageTable.opt(
                    mLanguage.lowercase(Locale.US)
                ) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() currentLanguage e: ${e.message}", LogType.Warning)
                null
            }
            if (currentLanguage == "exception") {
                currentLanguage =
                        (jsonDataExceptionLanguageTable.opt(mLanguage.lowercase(Locale.US)) as? String)
            }
        }

        // This catches an unknown language (e.g. "xx" misses all three lookups) and a sentinel
        // that the exception table cannot resolve. Either way the English default is used.
        if (currentLanguage == null) currentLanguage = HIVE_LANGUAGE_DEFAULT.value

        // Persisting here lets the gameLanguage initializer read the resolved code back on the
        // next start without resolving it again.
        PropertyManager.getInstance(CORE_CONFIG)[HIVE_LANGUAGE] = currentLanguage
        PropertyManager.getInstance(CORE_CONFIG).write()

        // Update hive SDK language
        currentLanguage.let {
            // HiveContext is updated on every call, including the initial resolution done during
            // object initialization.
            HiveContext.updateLocale(it)
        }

        return currentLanguage
    }

}
