package com.galvivo.push.local

import com.galvivo.Push
import org.json.JSONObject

/**
 * A scheduled local push: the push itself and the clocks at registration, so that
 * LocalMessaging.loadConfig can arm it again. triggerAtTime is the delay in milliseconds.
 */
class PushResource(
    val packageName: String,
    val elapsedRealtime: Long,
    val currentTime: Long,
    val triggerAtTime: Long
) {
    var data: Push.LocalPush = Push.LocalPush()

    val noticeID: Int
        get() = data.noticeID

    fun toJSON(): JSONObject = JSONObject()
        .put("packageName", packageName)
        .put("elapsedRealtime", elapsedRealtime)
        .put("currentTime", currentTime)
        .put("triggerAtTime", triggerAtTime)
        .put("data", data.toJSON())

    companion object {
        fun fromJSON(json: JSONObject) = PushResource(
            json.optString("packageName"),
            json.optLong("elapsedRealtime"),
            json.optLong("currentTime"),
            json.optLong("triggerAtTime")
        ).apply { data.setData(json.optJSONObject("data") ?: JSONObject()) }
    }
}
