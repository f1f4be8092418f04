/*
 * Presents the SDK's global Configuration as properties and methods. Each getter and setter reads
 * or writes that shared state directly, so separately created instances of this class see and
 * change the same values. The zone can be set from a string, a boolean or a ZoneType, and both
 * zone properties read the same getZone() value. requestPermissions forwards to PlatformHelper. It
 * reports through the same "success"/"fail" plus merged-text callback style as the billing
 * wrapper.
 */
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

class HbrwHiveConfiguration {

    val context: Context
        get() = Configuration.getContext()

    val hiveCountry: String
        get() = Configuration.hiveCountry

    var company: String
        get() = Configuration.company
        set(company) { Configuration.company = company }

    var companyIndex: Int
        get() = Configuration.companyIndex
        set(index) { Configuration.companyIndex = index }

    val trackers: JSONArray
        get() = Configuration.trackers

    /**
     * zone returns the enum's value string, while zoneType returns the enum itself from the same
     * getZone() call.
     */
    val zone: String
        get() = Configuration.getZone().value

    val zoneType: ZoneType
        get() = Configuration.getZone()

    val sdkVersion: String
        get() = Configuration.getHiveSDKVersion()

    val referenceSDKVersion: String
        get() = Configuration.referenceSDKVersion

    val configuration: Map<String, Any?>?
        get() = Configuration.configuration

    val ageGateU13: Boolean
        get() = Configuration.getAgeGateU13()

    val analyticsQueueLimit: Int
        get() = Configuration.analyticsQueueLimit

    val analyticsSendLimit: Int
        get() = Configuration.analyticsSendLimit

    val analyticsSendCycleSeconds: Float
        get() = Configuration.analyticsSendCycleSeconds

    // api

    var httpConnectTimeout: Int
        get() = Configuration.httpConnectTimeout
        set(httpConnectTimeout) { Configuration.httpConnectTimeout = httpConnectTimeout }

    var httpReadTimeout: Int
        get() = Configuration.httpReadTimeout
        set(httpReadTimeout) { Configuration.httpReadTimeout = httpReadTimeout }

    var maxGameLogSize: Int
        get() = Configuration.maxGameLogSize
        set(maxGameLogSize) { Configuration.maxGameLogSize = maxGameLogSize }

    var useLog: Boolean
        get() = Configuration.getUseLog()
        set(useLog) { Configuration.useLog = useLog }

    var gameLanguage: String
        get() = Configuration.getGameLanguage()
        set(gameLanguage) { Configuration.gameLanguage = gameLanguage }

    /**
     * This setter assigns Configuration.serverId directly. updateServerId below calls
     * Configuration.updateServerId instead, so the two are separate paths.
     */
    var serverId: String
        get() = Configuration.getServerId()
        set(serverId) { Configuration.serverId = serverId }

    var appId: String
        get() = Configuration.getAppId()
        set(value) { Configuration.appId = value }

    fun setZone(zone: String) {
        // The string is mapped through ZoneType.getEnum. What an unrecognised string becomes is
        // decided there.
        Configuration.zone = ZoneType.getEnum(zone)
    }

    fun setZone(useHiveRealZone: Boolean) {
        // true selects REAL and false selects SANDBOX.
        Configuration.zone = if (useHiveRealZone) ZoneType.REAL else ZoneType.SANDBOX
    }

    fun setZone(zone: ZoneType) {
        Configuration.zone = zone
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
                // Builds the info object with the granted and denied permission names as arrays,
                // plus result, message and code copied from the result.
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
                    put("result", result.isSuccess)
                    put("message", result.message)
                    put("code", result.code)
                }
                // The status follows result.isSuccess. Unlike the billing calls, the info JSON is
                // merged on failure too, so the granted and denied lists reach the caller either
                // way.
                callback(if (result.isSuccess) "success" else "fail", HbrwHiveHelper.mergeResultWithInfo(result, json).toString())
            }
        })
    }

    fun setTheme(theme: String) {
        // Only the exact, case-sensitive string "dark" picks HiveDark. Anything else, including
        // "Dark" or an empty string, picks HiveLight.
        Configuration.hiveTheme = if(theme == "dark") { HiveTheme.HiveDark } else { HiveTheme.HiveLight }
    }
}
