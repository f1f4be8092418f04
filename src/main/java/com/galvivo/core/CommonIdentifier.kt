/*
 * Builds JSON request bodies on org.json JSONObject using HiveKeys names. Writes go through
 * putCheck, which turns null into JSONObject.NULL so the key stays present, and which logs a
 * warning and stores NULL if put throws. putCI fills common identifier fields from Platform,
 * Configuration and Product only where the key is missing or already null, so values the caller
 * put first are kept.
 */
package com.galvivo.core

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger.LogType.Warning
import com.galvivo.core.Logger.coreLog
import org.json.JSONObject

fun checkJsonNull(ref: Any?) = ref ?: JSONObject.NULL

fun JSONObject.put(key: HiveKeys, value: Any?) = when (key) {
    // For these keys a null value writes nothing and leaves any earlier entry in place; every
    // other key stores JSON null.
    KEY_language,
    KEY_game_language,
    KEY_device_country,
    KEY_hive_country,
    KEY_server_id,
    KEY_sdk_version,
    KEY_timezone,
    KEY_analytics_id,
    KEY_app_version,
    KEY_app_version_display,
    KEY_is_url_encode,
    KEY_mac,
    KEY_mcc,
    KEY_mnc,
    KEY_mq_mac,
    KEY_mq_mcc,
    KEY_mq_mnc,
    KEY_mq_imei,
    KEY_oq_mac,
    KEY_oq_mcc,
    KEY_oq_mnc ->
        checkJsonNull(value).let { if (JSONObject.NULL == it) this else putCheck(key.value, it) }
    else -> putCheck(key.value, value)
}

fun JSONObject.putCI(): JSONObject {
    if (isNull(KEY_language.value)) {
        putCheck(KEY_language.value, Platform.language)
    }
    if (isNull(KEY_game_language.value)) {
        putCheck(KEY_game_language.value, Configuration.gameLanguage)
    }
    if (isNull(KEY_device_country.value)) {
        putCheck(KEY_device_country.value, Platform.country)
    }
    if (isNull(KEY_hive_country.value)) {
        putCheck(KEY_hive_country.value, Configuration.hiveCountry)
    }
    if (isNull(KEY_server_id.value)) {
        putCheck(KEY_server_id.value, Configuration.serverId)
    }
    if (isNull(KEY_sdk_version.value)) {
        putCheck(KEY_sdk_version.value, Configuration.sdkVersion)
    }
    if (isNull(KEY_track.value)) {
        putCheck(KEY_track.value, Configuration.trackVersion)
    }
    if (isNull(KEY_interface_version.value)) {
        putCheck(KEY_interface_version.value, Configuration.interfaceVersion)
    }
    if (isNull(KEY_build_time.value)) {
        putCheck(KEY_build_time.value, Configuration.sdkBuildTime)
    }
    if (isNull(KEY_timezone.value)) {
        putCheck(KEY_timezone.value, Configuration.timezone)
    }
    if (isNull(KEY_analytics_id.value)) {
        putCheck(KEY_analytics_id.value, Configuration.analyticsId)
    }
    if (isNull(KEY_app_version.value)) {
        putCheck(KEY_app_version.value, Product.buildVersion)
    }
    if (isNull(KEY_app_version_display.value)) {
        putCheck(KEY_app_version_display.value, Product.buildVersion)
    }
    // The age gate entry is added only when the flag is true; when it is false the key is left out
    // rather than set to false.
    if (isNull(KEY_age_gate_u13.value) && Configuration.ageGateU13) {
        putCheck(KEY_age_gate_u13.value, true)
    }
    if (isNull(KEY_is_url_encode.value)) {
        putCheck(KEY_is_url_encode.value, Configuration.isUrlEncode)
    }
    return this
}

fun JSONObject.putCheck(name: String, value: Any?): JSONObject {
    try {
        return put(name, checkJsonNull(value))
    } catch (e: Exception) {
        coreLog("key: $name Exception - $e", Warning)
        // Fallback for when put throws, for instance on a NaN or infinite number, which org.json
        // rejects.
        return put(name, JSONObject.NULL)
    }
}

/**
 * Marks the key as explicitly JSON null, replacing any existing value.
 */
fun JSONObject.put(key: HiveKeys) = putCheck(key.value, JSONObject.NULL)
