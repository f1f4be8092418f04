/*
 * Stamps each outgoing log record with times, a random id and account fields, then queues it into
 * one of two senders: an analytics sender with limits from AnalyticsImpl, and a debug sender with
 * fixed limits. Hive and debug logs go to the front of their queue and plain analytics logs to the
 * back. Plain logs are refused once the in-flight count plus the stored count reaches the queue
 * limit. setSenderReadyState sets one ready flag on both senders, and the analytics queue can be
 * reloaded from or saved to a file.
 */
package com.galvivo.analytics

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.put
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * AnalyticsLogTransfer
 * 로그 전송을 담당
 */
object AnalyticsLogTransfer {

    /**
     * The AnalyticsImpl limits are read once, when this object is first initialized.
     */
    internal val analyticsSender: AnalyticsLogSender = AnalyticsLogSender(
        "/hive_analytics/",
        AnalyticsImpl.analyticsSendLimit,
        AnalyticsImpl.analyticsQueueLimit,
        AnalyticsImpl.analyticsSendCycleSeconds,
        false
    )

    private const val DEBUG_MAX_SAVE_COUNT = 10000
    private const val DEBUG_MAX_SEND_LOG_COUNT = 1000
    private const val DEBUG_DEFAULT_TIMER_SECONDS = 1.0f
    internal val debugLogSender: AnalyticsLogSender = AnalyticsLogSender(
        "/hive_log/",
        DEBUG_MAX_SEND_LOG_COUNT,
        DEBUG_MAX_SAVE_COUNT,
        DEBUG_DEFAULT_TIMER_SECONDS,
        true
    )

    /**
     * The empty body still forces creation of both senders.
     */
    fun initialize() {
        // 호출 시 object 가 초기화됨
    }

    fun loadSavedLog() {
        analyticsSender.logPersister.loadLogFile(true)
    }

    fun remainLogCount(): Int {
        return analyticsSender.logPersister.getLogCount()
    }

    fun saveAndClearLog() {
        val logPersister = analyticsSender.logPersister
        // Saving is skipped when nothing is queued.
        if (logPersister.getLogCount() > 0) {
            logPersister.saveLogFile(true)
        }
    }

    fun sendAnalyticsHiveLog(jsonLogData: JSONObject): Boolean {
        return sendAnalyticsLog(jsonLogData, true, analyticsSender.logPersister)
    }

    fun sendAnalyticsLog(jsonLogData: JSONObject): Boolean {
        val sender = analyticsSender
        // With a limit of 100, 40 logs in flight and 60 stored give 100, which is not below the
        // limit, so the log is dropped unstamped and false is returned.
        if (sender.currentSendingCount + sender.logPersister.getLogCount() < AnalyticsImpl.analyticsQueueLimit) {
            return sendAnalyticsLog(jsonLogData, false, sender.logPersister)
        }
        return false
    }

    fun sendDebugLog(jsonLogData: JSONObject): Boolean {
        return sendAnalyticsLog(jsonLogData, true, debugLogSender.logPersister)
    }

    fun setSenderReadyState(readyFlag: Boolean) {
        analyticsSender.setIsReadyToSending(readyFlag)
        debugLogSender.setIsReadyToSending(readyFlag)
    }

    fun sendAnalyticsLog(logData: Map<String, Any?>): Boolean {
        val jsonLogData = Android.mapToJSON(logData) as JSONObject
        return sendAnalyticsLog(jsonLogData)
    }

    fun sendAnalyticsLog(
        jsonLogData: JSONObject,
        isHiveLog: Boolean,
        logPersister: AnalyticsLogPersisterV2
    ): Boolean {
        // Mutates the caller's JSONObject in place before it is queued.
        addLogBody(jsonLogData)
        val valid = if (isHiveLog) {
            logPersister.pushFrontLogs(jsonLogData)
        } else {
            logPersister.pushBackLogs(jsonLogData)
        }
        return valid
    }

    private fun addLogBody(loggingData: JSONObject) {
        try {
            val yyyyMMddHHmmssSSS = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            // The formatter has no zone of its own, so both strings and the offset are rendered in
            // the JVM default zone.
            val deviceDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time

            // dateTime follows HiveTime when a base time is set, while device_dateTime always uses
            // the device clock.
            val adjustedTime = if (HiveTime.isSetBaseTime) HiveTime.getHiveTime() else deviceDate

            val dateTime = yyyyMMddHHmmssSSS.format(adjustedTime)
            loggingData.put(HiveKeys.KEY_dateTime, dateTime)

            val deviceDateTime = yyyyMMddHHmmssSSS.format(deviceDate)
            loggingData.put(HiveKeys.KEY_device_dateTime, deviceDateTime)

            val zzz = "Z"
            val timezone = SimpleDateFormat(zzz, Locale.US).format(adjustedTime)
            // An offset such as "+0900" becomes "+09:00", stored as "GMT+09:00".
            val timezoneFormat = timezone.substring(0, 3) + ":" + timezone.substring(3, 5)
            loggingData.put(HiveKeys.KEY_timezone, "GMT$timezoneFormat")

            val hiveTimeOnOff = if (HiveTime.isSetBaseTime) {
                "Y"
            } else {
                "N"
            }
            loggingData.put(HiveKeys.KEY_is_hive_time, hiveTimeOnOff)

            // Yields 32 hex characters.
            val guid = UUID.randomUUID().toString().replace("-", "")
            loggingData.put(HiveKeys.KEY_guid.value, guid)

            val hiveAccount = HiveLifecycle.getAccount()
            val vid = hiveAccount.vid ?: ""
            val uid = hiveAccount.uid ?: ""
            var did = hiveAccount.did ?: ""
            // A blank account did falls back to the "auth.did" property, then to "authv4.did", and
            // ends as an empty string if all are blank.
            if (did.isBlank()) {
                did = Property.INSTANCE.getValue("auth.did") ?: ""
            }
            if (did.isBlank()) {
                did = Property.INSTANCE.getValue("authv4.did") ?: ""
            }

            loggingData.put(HiveKeys.KEY_vid, vid)
            loggingData.put(HiveKeys.KEY_vid_type, hiveAccount.vidType)
            loggingData.put(HiveKeys.KEY_uid, uid)
            loggingData.put(HiveKeys.KEY_did, did)

            // Keeps a caller-supplied category and only fills in the default.
            if (!loggingData.has("category")) {
                loggingData.put(HiveKeys.KEY_category, "test")
            }
            loggingData.put(HiveKeys.KEY_server_id, Configuration.getServerId())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
