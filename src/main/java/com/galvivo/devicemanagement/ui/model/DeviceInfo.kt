/*
 * Device record read from a JSON object. Equality and hashing rest on seq alone, so sets and maps
 * treat records sharing a seq as one device. Ordering follows addDate.
 */
package com.galvivo.devicemanagement.ui.model

import org.json.JSONException
import org.json.JSONObject

data class DeviceInfo(
    val seq: String,
    val os: String,
    val deviceModel: String,
    val deviceName: String,
    var addDate: String
    ): Comparable<DeviceInfo>
{

    /**
     * optString returns a default instead of throwing when a key is missing.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        seq = jsonObject.optString("seq"),
        os = jsonObject.optString("os"),
        deviceModel = jsonObject.optString("device_model"),
        deviceName = jsonObject.optString("device_name"),
        addDate = jsonObject.optString("add_date"),
    )

    override fun equals(other: Any?): Boolean {
        if (other !is DeviceInfo) {
            return false
        }
        return this.seq == other.seq
    }

    /**
     * Uses only seq so equal records always share a hash.
     */
    override fun hashCode(): Int {
        return seq.hashCode()
    }

    override fun compareTo(other: DeviceInfo): Int {
        // Compares addDate as plain strings, so the order is lexicographic; for example "10" sorts
        // before "9".
        return this.addDate.compareTo(other.addDate)
    }
}
