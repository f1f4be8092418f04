package com.veldevik.hive

import android.content.Context
import com.galvivo.Configuration
import com.galvivo.Configuration.HiveTheme
import com.galvivo.Configuration.ZoneType
import com.galvivo.PlatformHelper
import com.galvivo.PlatformHelper.RequestUserPermissionsListener
import com.galvivo.ResultAPI
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own. Every property reads or writes Configuration on each access, so no
 * value is cached here.
 */
class HbrwHiveConfiguration {

    val context: Context
        get() = Configuration.getContext()

    val hiveCountry: String
        get() = Configuration.getHiveCountry()

    var company: String
        get() = Configuration.getCompany()
        set(company) { Configuration.setCompany(company) }

    var companyIndex: Int
        get() = Configuration.getCompanyIndex()
        set(index) { Configuration.setCompanyIndex(index) }

    val trackers: JSONArray
        get() = Configuration.getTrackers()

    /**
     * zone gives the enum's string value, while zoneType gives the enum itself.
     */
    val zone: String
        get() = Configuration.getZone().value

    val zoneType: ZoneType
        get() = Configuration.getZone()

    val sdkVersion: String
        get() = Configuration.getHiveSDKVersion()

    val referenceSDKVersion: String
        get() = Configuration.getReferenceSDKVersion()

    val configuration: Map<String, Any?>
        get() = Configuration.getConfiguration()

    val ageGateU13: Boolean
        get() = Configuration.getAgeGateU13()

    val analyticsQueueLimit: Int
        get() = Configuration.getAnalyticsQueueLimit()

    val analyticsSendLimit: Int
        get() = Configuration.getAnalyticsSendLimit()

    val analyticsSendCycleSeconds: Float
        get() = Configuration.getAnalyticsSendCycleSeconds()

    // api

    var httpConnectTimeout: Int
        get() = Configuration.getHttpConnectTimeout()
        set(httpConnectTimeout) = Configuration.setHttpConnectTimeout(httpConnectTimeout)

    var httpReadTimeout: Int
        get() = Configuration.getHttpReadTimeout()
        set(httpReadTimeout) = Configuration.setHttpReadTimeout(httpReadTimeout)

    var maxGameLogSize: Int
        get() = Configuration.getMaxGameLogSize()
        set(maxGameLogSize) = Configuration.setMaxGameLogSize(maxGameLogSize)

    var useLog: Boolean
        get() = Configuration.getUseLog()
        set(useLog) = Configuration.setUseLog(useLog)

    var gameLanguage: String
        get() = Configuration.getGameLanguage()
        set(gameLanguage) = Configuration.setGameLanguage(gameLanguage)

    var serverId: String
        get() = Configuration.getServerId()
        set(serverId) = Configuration.setServerId(serverId)

    var appId: String
        get() = Configuration.getAppId()
        set(value) = Configuration.setAppId(value)

    fun setZone(zone: String) {
        // The text is mapped through ZoneType.getEnum, so it must be a name that lookup accepts.
        Configuration.setZone(ZoneType.getEnum(zone))
    }

    fun setZone(useHiveRealZone: Boolean) {
        // true selects REAL, and false selects SANDBOX.
        Configuration.setZone(if (useHiveRealZone) ZoneType.REAL else ZoneType.SANDBOX)
    }

    fun setZone(zone: ZoneType) {
        Configuration.setZone(zone)
    }

    fun updateGameLanguage(gameLang: String) {
        Configuration.updateGameLanguage(gameLang)
    }

    fun updateServerId(serverId: String) {
        Configuration.updateServerId(serverId)
    }

    fun requestPermissions(
        permissions: List<String>,
        callback: (
            (String, String?) -> Unit
        )
    ) {
        PlatformHelper.requestUserPermissions(permissions, object: RequestUserPermissionsListener {
            override fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>) {
                // Both arrays are always present, empty when no permission falls in that group, so
                // callers need not check for missing keys.
                val json = JSONObject().apply {
                    put("granted", JSONArray().apply {
                        granted.forEach {
                            put(it)
                        }
                    })
                    put("denied", JSONArray().apply {
                        denied.forEach {
                            put(it)
                        }
                    })
                    // The result, message and code repeat the ResultAPI fields inside the payload.
                    put("result", result.isSuccess)
                    put("message", result.message)
                    put("code", result.code)
                }
                // Status follows result.isSuccess alone, even when some permissions were denied.
                callback(if (result.isSuccess) "success" else "fail", HbrwHiveHelper.mergeResultWithInfo(result, json).toString())
            }
        })
    }

    fun setTheme(theme: String) {
        // Only the exact lowercase "dark" picks the dark theme. Any other text, including "Dark"
        // or an empty string, selects light.
        Configuration.setHiveTheme(if(theme == "dark") { HiveTheme.HiveDark } else { HiveTheme.HiveLight })
    }
}
