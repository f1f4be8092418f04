/*
 * Extends org.json's JSONObject with writers for HiveKeys entries and a filler for shared request
 * fields. Every write goes through putCheck, which stores a Kotlin null as JSONObject.NULL and, if
 * put throws, logs a warning and stores JSON null instead. The keyed put skips null values for the
 * listed identifier keys and writes JSON null for all other keys. putCI fills each absent or null
 * key from Platform, Configuration and Product, then returns the same object.
 */
package com.prilerex.hivecore

import org.json.JSONObject

//	json put extended : puts JSONObject.NULL for the key
fun JSONObject.put(key: HiveKeys): JSONObject {
	// Overwrites any existing value for the key.
	return putCheck(key.value, JSONObject.NULL)
}

// identifier keys are only put when the value is not null
fun JSONObject.put(key: HiveKeys, value: Any?): JSONObject {
	return when (key) {
        HiveKeys.KEY_language,
        HiveKeys.KEY_game_language,
        HiveKeys.KEY_device_country,
        HiveKeys.KEY_hive_country,
        HiveKeys.KEY_server_id,
        HiveKeys.KEY_sdk_version,
        HiveKeys.KEY_timezone,
        HiveKeys.KEY_analytics_id,
        HiveKeys.KEY_app_version,
        HiveKeys.KEY_is_url_encode,
        HiveKeys.KEY_mac,
        HiveKeys.KEY_mcc,
        HiveKeys.KEY_mnc,
        HiveKeys.KEY_mq_mac,
        HiveKeys.KEY_mq_mcc,
        HiveKeys.KEY_mq_mnc,
        HiveKeys.KEY_mq_imei,
        HiveKeys.KEY_oq_mac,
        HiveKeys.KEY_oq_mcc,
        HiveKeys.KEY_oq_mnc -> {
            // checkJsonNull turns a null value into JSONObject.NULL, so this comparison catches
            // both null and JSONObject.NULL.
            checkJsonNull(value).let {
                // For example, put(KEY_mcc, null) leaves an existing mcc entry untouched.
                if (JSONObject.NULL != it)
                    putCheck(key.value, it)
                else
                    this
            }
        }
        else -> {
            // Here a null value replaces any previous entry with JSON null.
            putCheck(key.value, value)
        }
	}
}

// fills in the common identifier values that are not set yet
fun JSONObject.putCI(): JSONObject {

	// isNull is true for a missing key or for JSON null, so both get refilled, while any real
	// value set earlier is kept.
	if (isNull(HiveKeys.KEY_language.value))
		putCheck(HiveKeys.KEY_language.value, Platform.language)

	if (isNull(HiveKeys.KEY_game_language.value))
		putCheck(HiveKeys.KEY_game_language.value, Configuration.gameLanguage)

	if (isNull(HiveKeys.KEY_device_country.value))
		putCheck(HiveKeys.KEY_device_country.value, Platform.country)

	if (isNull(HiveKeys.KEY_hive_country.value))
		putCheck(HiveKeys.KEY_hive_country.value, Configuration.hiveCountry)

	if (isNull(HiveKeys.KEY_server_id.value))
		putCheck(HiveKeys.KEY_server_id.value, Configuration.serverId)

	if (isNull(HiveKeys.KEY_sdk_version.value))
		putCheck(HiveKeys.KEY_sdk_version.value, Configuration.sdkVersion)

	if (isNull(HiveKeys.KEY_track.value))
		putCheck(HiveKeys.KEY_track.value, Configuration.trackVersion)

	if (isNull(HiveKeys.KEY_interface_version.value))
		putCheck(HiveKeys.KEY_interface_version.value, Configuration.interfaceVersion)

	if (isNull(HiveKeys.KEY_build_time.value))
		putCheck(HiveKeys.KEY_build_time.value, Configuration.sdkBuildTime)

	if (isNull(HiveKeys.KEY_timezone.value))
		putCheck(HiveKeys.KEY_timezone.value, Configuration.timezone)

	if (isNull(HiveKeys.KEY_analytics_id.value))
		putCheck(HiveKeys.KEY_analytics_id.value, Configuration.analyticsId)

	if (isNull(HiveKeys.KEY_app_version.value))
		putCheck(HiveKeys.KEY_app_version.value, Product.buildVersion)

    // Only added when enabled; otherwise the key stays absent rather than false.
    if (isNull(HiveKeys.KEY_age_gate_u13.value) && Configuration.ageGateU13)
        putCheck(HiveKeys.KEY_age_gate_u13.value, true)

	if (isNull(HiveKeys.KEY_is_url_encode.value))
		putCheck(HiveKeys.KEY_is_url_encode.value, Configuration.isUrlEncode)

	return this
}

// json put extended : for null safe
fun JSONObject.putCheck(name: String, value: Any?): JSONObject {
	return try {
		// Android's put with a null value removes the key, so the null is converted first.
		this.put(name, checkJsonNull(value))
	} catch (e: Exception) {
		// Android's put throws for NaN or infinite numbers; such a key ends up as JSON null.
		Logger.coreLog("key: $name Exception - $e", Logger.LogType.Warning)
		this.put(name, JSONObject.NULL)
	}
}

fun checkJsonNull(value: Any?): Any {
	return value ?: JSONObject.NULL
}
