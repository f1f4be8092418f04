package com.galvivo.auth

import com.galvivo.Auth

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.activeuser.Download
import com.galvivo.protocol.activeuser.SessionLog
import com.galvivo.protocol.activeuser.UpdateDid
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object AuthVerifier {

    private var isAuthV4 = false
    private var isSessionExecuted : Boolean = false
    private var session_max_num: Int = 1
    private var session_max_time: Int = 0
    private const val SESSION_DEFAULT_ONE_LIMIT_TIME : Int = 10
    private var sessions: JSONArray = JSONArray()
    private var lastSession: JSONObject = JSONObject()
    private var lastStopTime: Long = -1
    private var lastSendTime: Long = -1

    fun verifier(listener:()->Unit) {
        LoggerImpl.d(Auth.TAG, "[AuthVerifier] verifier()")
        if(checkDownload()) {
            AuthNetwork.ActiveUser.download().request { download: Download ->
                if (download.response.isSuccess) {
                    // The current app version is stored before anything else. The next verifier
                    // call then skips the download path unless the app version changes.
                    Property.INSTANCE.setValue(AuthKeys.DOWNLOAD_CHECK_APP_VERSION, Android.appVersion)
                    val mdn = Android.mobileDeviceNumber
                    val androidId = Android.androidId
                    val osVersion = Android.OSVersion
                    val isRooting = Android.isRooting().toString()
                    // This DID is read before the response may replace HiveLifecycle.getDid(). What is
                    // stored under DIDCHECK_DID is therefore the earlier value.
                    val did = HiveLifecycle.getDid()
                    val zone = ConfigurationImpl.zone.name
                    val country = Android.country
                    val language = Android.language
                    val gameLanguage = ConfigurationImpl.hiveLanguage
                    val deviceModel = Android.deviceModel
                    val osApiLevel = Android.OSVersionCode.toString()
                    val isEmulator = Android.isEmulator()
                    val advertisingId = Android.advertisingId
                    val appVersion = Android.appVersion

                    val property = Property.INSTANCE
                    // Empty values are skipped here, so a field that has become empty keeps its
                    // old stored value. The next checkDID then sees a mismatch and takes the
                    // update path.
                    if (!TextUtils.isEmpty(mdn)) {
                        property.setValue(AuthKeys.DIDCHECK_MDN, mdn)
                    }
                    if (!TextUtils.isEmpty(androidId)) {
                        property.setValue(AuthKeys.DIDCHECK_ANDROID_ID, androidId)
                    }
                    if (!TextUtils.isEmpty(osVersion)) {
                        property.setValue(AuthKeys.DIDCHECK_OS_VERSION, osVersion)
                    }
                    if (!TextUtils.isEmpty(isRooting)) {
                        property.setValue(AuthKeys.DIDCHECK_IS_ROOTING, isRooting)
                    }
                    if (!TextUtils.isEmpty(did)) {
                        property.setValue(AuthKeys.DIDCHECK_DID, did)
                    }
                    if (!TextUtils.isEmpty(zone)) {
                        property.setValue(AuthKeys.DIDCHECK_ZONE, zone)
                    }
                    if (!TextUtils.isEmpty(country)) {
                        property.setValue(AuthKeys.DIDCHECK_COUNTRY, country)
                    }
                    if (!TextUtils.isEmpty(language)) {
                        property.setValue(AuthKeys.DIDCHECK_LANGUAGE, language)
                    }
                    if (!TextUtils.isEmpty(gameLanguage)) {
                        property.setValue(AuthKeys.DIDCHECK_GAME_LANGUAGE, gameLanguage)
                    }
                    if (!TextUtils.isEmpty(deviceModel)) {
                        property.setValue(AuthKeys.DIDCHECK_DEVICE_MODEL, deviceModel)
                    }
                    if (!TextUtils.isEmpty(osApiLevel)) {
                        property.setValue(AuthKeys.DIDCHECK_OS_API_LEVEL, osApiLevel)
                    }
                    if (!TextUtils.isEmpty(isEmulator)) {
                        property.setValue(AuthKeys.DIDCHECK_EMULATOR, isEmulator)
                    }
                    if (!TextUtils.isEmpty(advertisingId)) {
                        property.setValue(AuthKeys.DIDCHECK_ADVERTISING_ID, advertisingId)
                    }
                    if (!TextUtils.isEmpty(appVersion)) {
                        property.setValue(AuthKeys.DIDCHECK_APP_VERSION, appVersion)
                    }

                    // The limits are stored as strings and parsed back with toInt in startSession.
                    property.setValue(AuthKeys.SESSION_LIMIT_NUM, download.response.session_max_num.toString())
                    property.setValue(AuthKeys.SESSION_LIMIT_TIME, download.response.session_max_time.toString())

                    property.writeProperties()
                    if (!download.response.did.isBlank()) {
                        HiveLifecycle.setDid(download.response.did)
                    }
                }
                // Every path ends the same way: the session check starts, and the listener is
                // posted to the main thread. This happens whether or not the request succeeded.
                startSession()
                Handler(Looper.getMainLooper()).post {
                    listener.invoke()
                }
            }
        } else if(checkDID()) {
            AuthNetwork.ActiveUser.updateDid().request { updateDid: UpdateDid ->
                if (updateDid.response.isSuccess) {
                    val mdn = Android.mobileDeviceNumber
                    val androidId = Android.androidId
                    val osVersion = Android.OSVersion
                    val isRooting = Android.isRooting().toString()
                    val zone = ConfigurationImpl.zone.name
                    val did = HiveLifecycle.getDid()
                    val country = Android.country
                    val language = Android.language
                    val gameLanguage = ConfigurationImpl.hiveLanguage
                    val deviceModel = Android.deviceModel
                    val osApiLevel = Android.OSVersionCode.toString()
                    val isEmulator = Android.isEmulator()
                    val advertisingId = Android.advertisingId
                    val appVersion = Android.appVersion

                    val property = Property.INSTANCE
                    // Unlike the download path, empty values are written as "". isEquals treats
                    // null and "" alike, so either form compares equal to an empty current value.
                    property.setValue(AuthKeys.DIDCHECK_MDN, if (TextUtils.isEmpty(mdn)) "" else mdn)
                    property.setValue(AuthKeys.DIDCHECK_ANDROID_ID, if (TextUtils.isEmpty(androidId)) "" else androidId)
                    property.setValue(AuthKeys.DIDCHECK_OS_VERSION, if (TextUtils.isEmpty(osVersion)) "" else osVersion)
                    property.setValue(AuthKeys.DIDCHECK_IS_ROOTING, if (TextUtils.isEmpty(isRooting)) "" else isRooting)
                    property.setValue(AuthKeys.DIDCHECK_ZONE, if (TextUtils.isEmpty(zone)) "" else zone)
                    property.setValue(AuthKeys.DIDCHECK_DID, if (TextUtils.isEmpty(did)) "" else did)
                    property.setValue(AuthKeys.DIDCHECK_COUNTRY, if (TextUtils.isEmpty(country)) "" else country)
                    property.setValue(AuthKeys.DIDCHECK_LANGUAGE, if (TextUtils.isEmpty(language)) "" else language)
                    property.setValue(AuthKeys.DIDCHECK_GAME_LANGUAGE, if (TextUtils.isEmpty(gameLanguage)) "" else gameLanguage)
                    property.setValue(AuthKeys.DIDCHECK_DEVICE_MODEL, if (TextUtils.isEmpty(deviceModel)) "" else deviceModel)
                    property.setValue(AuthKeys.DIDCHECK_OS_API_LEVEL, if (TextUtils.isEmpty(osApiLevel)) "" else osApiLevel)
                    property.setValue(AuthKeys.DIDCHECK_EMULATOR, if (TextUtils.isEmpty(isEmulator)) "" else isEmulator)
                    property.setValue(AuthKeys.DIDCHECK_ADVERTISING_ID, if (TextUtils.isEmpty(advertisingId)) "" else advertisingId)
                    property.setValue(AuthKeys.DIDCHECK_APP_VERSION, if (TextUtils.isEmpty(appVersion)) "" else appVersion)

                    property.writeProperties()
                    if (!updateDid.response.did.isBlank()) {
                        HiveLifecycle.setDid(updateDid.response.did)
                    }
                }
                startSession()
                Handler(Looper.getMainLooper()).post {
                    listener.invoke()
                }
            }
        } else {
            startSession()
            Handler(Looper.getMainLooper()).post {
                listener.invoke()
            }
        }
    }

    /**
     * Returns true when no version is stored, as on a first install, which also sends the
     * NEW_INSTALL funnel. It also returns true when the stored version differs from the current
     * one after trimming. A comparison error returns false.
     */
    private fun checkDownload(): Boolean {
        var isUpdatedVersion = true
        LoggerImpl.d(Auth.TAG, "[AuthVerifier] checkDownload()")

        val savedVersion = Property.INSTANCE.getValue(AuthKeys.DOWNLOAD_CHECK_APP_VERSION)
        val appVersion = Android.appVersion ?: ""

        if (savedVersion != null) {
            try {
                isUpdatedVersion =
                    !TextUtils.equals(savedVersion.trim(), appVersion.trim())
            } catch (e: Exception) {
                LoggerImpl.w(Auth.TAG, "[AuthVerifier] checkDownload() Exception : $e")
                isUpdatedVersion = false
            }
        } else {
            AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NEW_INSTALL)
        }
        if (isUpdatedVersion)
            LoggerImpl.d(
                Auth.TAG,
                "[AuthVerifier][checkDownload] isUpdatedVersion true : updated app had been installed"
            )
        else
            LoggerImpl.d(
                Auth.TAG,
                "[AuthVerifier][checkDownload] isUpdatedVersion false : current version is $appVersion"
            )

        return isUpdatedVersion
    }

    /**
     * Returns true if any current device or config value differs from its stored copy. Any single
     * change triggers the updateDid request.
     */
    private fun checkDID(): Boolean {
        LoggerImpl.d(Auth.TAG, "[AuthVerifier] checkDID()")

        val mdn = Android.mobileDeviceNumber
        val androidId = Android.androidId
        val osVersion = Android.OSVersion
        val isRooting = Android.isRooting().toString()
        val zone = ConfigurationImpl.zone.name
        val did = HiveLifecycle.getDid()
        val country = Android.country
        val language = Android.language
        val gameLanguage = ConfigurationImpl.hiveLanguage
        val deviceModel = Android.deviceModel
        val osApiLevel = Android.OSVersionCode.toString()
        val isEmulator = Android.isEmulator()
        val advertisingId = Android.advertisingId
        val appVersion = Android.appVersion

        val property = Property.INSTANCE
        val savedMdn = property.getValue(AuthKeys.DIDCHECK_MDN)
        val savedAndroidId =
            property.getValue(AuthKeys.DIDCHECK_ANDROID_ID)
        val savedOsVersion =
            property.getValue(AuthKeys.DIDCHECK_OS_VERSION)
        val savedDid = property.getValue(AuthKeys.DIDCHECK_DID)
        val savedIsRooting =
            property.getValue(AuthKeys.DIDCHECK_IS_ROOTING)
        val savedZone = property.getValue(AuthKeys.DIDCHECK_ZONE)
        val savedCountry =
            property.getValue(AuthKeys.DIDCHECK_COUNTRY)
        val savedLanguage =
            property.getValue(AuthKeys.DIDCHECK_LANGUAGE)
        val savedGameLanguage =
            property.getValue(AuthKeys.DIDCHECK_GAME_LANGUAGE)
        val savedDeviceModel =
            property.getValue(AuthKeys.DIDCHECK_DEVICE_MODEL)
        val savedOsApiLevel =
            property.getValue(AuthKeys.DIDCHECK_OS_API_LEVEL)
        val savedIsEmulator = property.getValue(AuthKeys.DIDCHECK_EMULATOR)
        val savedAdvertisingId =
            property.getValue(AuthKeys.DIDCHECK_ADVERTISING_ID)
        val savedAppVersion = property.getValue(AuthKeys.DIDCHECK_APP_VERSION)

        var isUpdatedDid = false

        if (!isEquals(mdn, savedMdn)) {
            isUpdatedDid = true
        }
        if (!isEquals(androidId, savedAndroidId)) {
            isUpdatedDid = true
        }
        if (!isEquals(osVersion, savedOsVersion)) {
            isUpdatedDid = true
        }
        if (!isEquals(isRooting, savedIsRooting)) {
            isUpdatedDid = true
        }
        if (!isEquals(zone, savedZone)) {
            isUpdatedDid = true
        }
        if (!isEquals(did, savedDid)) {
            isUpdatedDid = true
        }
        if (!isEquals(country, savedCountry)) {
            isUpdatedDid = true
        }
        if (!isEquals(language, savedLanguage)) {
            isUpdatedDid = true
        }
        if (!isEquals(gameLanguage, savedGameLanguage)) {
            isUpdatedDid = true
        }
        if (!isEquals(deviceModel, savedDeviceModel)) {
            isUpdatedDid = true
        }
        if (!isEquals(osApiLevel, savedOsApiLevel)) {
            isUpdatedDid = true
        }
        if (!isEquals(isEmulator, savedIsEmulator)) {
            isUpdatedDid = true
        }
        if (!isEquals(advertisingId, savedAdvertisingId)) {
            isUpdatedDid = true
        }
        if (!isEquals(appVersion, savedAppVersion)) {
            isUpdatedDid = true
        }

        LoggerImpl.d(Auth.TAG, "[AuthVerifier] checkDID() : $isUpdatedDid")

        return isUpdatedDid
    }

    /**
     * Null and empty strings count as equal.
     */
    private fun isEquals(first: String?, second: String?): Boolean {
        val a: String? = if (TextUtils.isEmpty(first)) "" else first
        val b: String? = if (TextUtils.isEmpty(second)) "" else second
        return TextUtils.equals(a, b)
    }

    fun startSession(isAuthV4: Boolean) : Boolean? {
        this.isAuthV4 = isAuthV4

        // A missing or non-numeric stored value falls back to 1 session and 0 seconds.
        session_max_num = try {
            Property.INSTANCE.getValue(AuthKeys.SESSION_LIMIT_NUM)?.toInt() ?: 1
        } catch (e: Exception) {
            1
        }
        session_max_time = try {
            Property.INSTANCE.getValue(AuthKeys.SESSION_LIMIT_TIME)?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }


        LoggerImpl.d(Auth.TAG, "SessionCheck initialize")
        // onActivityStarted and onActivityStoped do nothing until this flag is set. Lifecycle
        // events before the first startSession are ignored.
        isSessionExecuted = true
        onActivityStarted()
        return true
    }
    
    /**
     * This overload always runs with isAuthV4 set to false.
     */
    fun startSession() : Boolean? {
        startSession(false)
        return true
    }

    fun onActivityStarted() {

        if(isSessionExecuted.not()){
            LoggerImpl.d(Auth.TAG, "SessionCheck not Started : isExecuted false")
            return
        }

        LoggerImpl.d(Auth.TAG, "SessionCheck Started")
        loadSessions()

        // Sessions are loaded before the check so it sees stored data after a process restart.
        if (lastSendSessionTimeCheck()) {
            sendSessions()
        }
    }

    fun onActivityStoped() {

        if(isSessionExecuted.not()){
            LoggerImpl.d(Auth.TAG, "SessionCheck not Stoped : isExecuted false")
            return
        }

        LoggerImpl.d(Auth.TAG, "SessionCheck Stoped")
        saveSessions()
    }

    private fun sendSessions() {
        LoggerImpl.d(Auth.TAG, "sendSessions")
        // An empty list returns early. No request is made, and lastSendTime is not updated.
        if (sessions.length() <= 0) {
            LoggerImpl.d(Auth.TAG, "non-exist session data")
            return
        }

        for (i in 0 until sessions.length()) {
            try {
                val jsonObject = sessions.optJSONObject(i)
                // Entries that are not JSON objects are skipped. A JSON error in one entry is
                // logged, and the loop continues with the rest.
                jsonObject?.let { obj ->
                    AnalyticsImpl.sendSessionTimespan(
                        obj.getLong("start"),
                        obj.getLong("length")
                    )
                }
            } catch (e: JSONException) {
                LoggerImpl.w(Auth.TAG, "sendSessions Exception: $e")
            }
        }

        // On the non-AuthV4 path, the local sessions are cleared only when both result and
        // response report success. On failure they stay in memory and in SESSION_DATA for the next
        // start. The limits the server returns there replace the stored ones.
        if(!isAuthV4) {
            AuthNetwork.ActiveUser.sessionLog().request { sessionLog: SessionLog ->
                if (sessionLog.response.result.isSuccess) {
                    LoggerImpl.w(
                        Auth.TAG, "[AuthVerifier] [sendSessions] request success."
                    )
                    if(sessionLog.response.isSuccess) {
                        sessions = JSONArray()
                        lastSendTime = getCurrentTime()
                        session_max_num = sessionLog.response.session_max_num
                        session_max_time = sessionLog.response.session_max_time
                        val property = Property.INSTANCE
                        property.setValue(AuthKeys.SESSION_DATA, "")
                        property.setValue(AuthKeys.SESSION_LAST_SEND_TIME, lastSendTime.toString())
                        property.setValue(AuthKeys.SESSION_LIMIT_NUM, session_max_num.toString())
                        property.setValue(AuthKeys.SESSION_LIMIT_TIME, session_max_time.toString())
                        property.writeProperties()
                    }
                }
            }
        } else {
            // On the AuthV4 path, no session log request is made, so local data is cleared right
            // after the analytics timespans are sent.
            sessions = JSONArray()
            lastSendTime = getCurrentTime()
            val property = Property.INSTANCE
            property.setValue(AuthKeys.SESSION_DATA, "")
            property.setValue(AuthKeys.SESSION_LAST_SEND_TIME, lastSendTime.toString())
            property.writeProperties()
        }
    }

    private fun lastSendSessionTimeCheck(): Boolean {
        LoggerImpl.d(Auth.TAG, "lastSendSessionTimeCheck")
        if (lastSession.length() > 0) {
            // All times here are whole seconds from getCurrentTime. A gap of more than
            // SESSION_DEFAULT_ONE_LIMIT_TIME (10) seconds between the last stop and this start
            // closes the previous session and opens a new one. Example: stopped at 1000, started
            // again at 1015, 15 > 10, so a new session begins. A restart at 1008 continues the
            // same session.
            if ((getCurrentTime() - lastStopTime) > SESSION_DEFAULT_ONE_LIMIT_TIME) {
                // APP을 종료하지 않고 해당 시간 이상 지나가면 새로운 세션으로 생성한다.
                LoggerImpl.d(
                    Auth.TAG,
                    "after one session limit time (" + SESSION_DEFAULT_ONE_LIMIT_TIME + "sec)"
                )
                sessions.put(lastSession)

                val newSession = JSONObject()
                put(newSession, HiveKeys.KEY_start, getCurrentTime())
                put(newSession, HiveKeys.KEY_length, 0)

                lastSession = newSession
                // Reset to -1 so the next loadSessions reads the cleared stored stop time, which
                // is empty, and replaces it with the current time.
                lastStopTime = -1

                val property = Property.INSTANCE
                property.setValue(AuthKeys.SESSION_DATA, sessions.toString())
                property.setValue(AuthKeys.SESSION_LAST_SESSION, "")
                property.setValue(AuthKeys.SESSION_LAST_STOP_TIME, "")
                property.writeProperties()
            } else {
                LoggerImpl.d(Auth.TAG, "before one session limit time (" + SESSION_DEFAULT_ONE_LIMIT_TIME + "sec)")
            }
        }

        //session_max_time 이상 시간이 지났는지 여부
        var isLastSendSession =
            (getCurrentTime() - lastSendTime) > session_max_time
        LoggerImpl.d(
            Auth.TAG,
            if (isLastSendSession)
                "after interval time (${session_max_time}sec)" else "before interval time (${session_max_time}sec)"
        )

        //session data가 session_max_num개 이상인지 여부
        if (sessions.length() >= session_max_num) {
            isLastSendSession = true
            LoggerImpl.d(Auth.TAG, "sessions over : " + sessions.length() + " / " + session_max_num)
        } else {
            LoggerImpl.d(Auth.TAG, "sessions not over : " + sessions.length() + " / " + session_max_num)
        }

        // Sending never happens without a DID, whatever the time or count triggers say. Collected
        // sessions stay stored until a DID exists.
        if (TextUtils.isEmpty(HiveLifecycle.getDid())) {
            LoggerImpl.d(Auth.TAG, "DID is Empty")
            isLastSendSession = false
        }
        return isLastSendSession
    }

    private fun loadSessions() {
        LoggerImpl.d(Auth.TAG, "loadSessions")
        try {
            // Storage is read only when the in-memory value is empty or -1. Within one process the
            // in-memory state wins over what was persisted.
            if (sessions.length() <= 0) {
                val strData = Property.INSTANCE.getValue(AuthKeys.SESSION_DATA)
                sessions = if (TextUtils.isEmpty(strData)) {
                    JSONArray()
                } else {
                    JSONArray(strData)
                }
            }

            LoggerImpl.d(Auth.TAG, "loaded Sessions : $sessions")
        } catch (e: Exception) {
            LoggerImpl.w(Auth.TAG, "load Sessions failed " + e.message)
            sessions = JSONArray()
        }

        try {
            if (lastSession.length() <= 0) {
                val lastSessionData =
                    Property.INSTANCE.getValue(AuthKeys.SESSION_LAST_SESSION)
                lastSession = if (TextUtils.isEmpty(lastSessionData)) {
                    val newSession = JSONObject()
                    put(newSession, HiveKeys.KEY_start, getCurrentTime())
                    put(newSession, HiveKeys.KEY_length, 0)
                    newSession
                } else {
                    JSONObject(lastSessionData)
                }
            }
            LoggerImpl.d(Auth.TAG, "loaded lastSession : $lastSession")
        } catch (e: Exception) {
            // Stored lastSession text that fails to parse is dropped, and a new session starting
            // now takes its place.
            try {
                LoggerImpl.d(Auth.TAG, "load lastSession create")
                val newSession = JSONObject()
                put(newSession, HiveKeys.KEY_start, getCurrentTime())
                put(newSession, HiveKeys.KEY_length, 0)
                lastSession = newSession
            } catch (e1: Exception) {
                e1.printStackTrace()
                LoggerImpl.d(Auth.TAG, "load lastSession failed")
            }
        }

        try {
            // With no stored stop time, as on a fresh install, the current time is used. The first
            // start then falls within the 10-second window and does not close a session.
            if (lastStopTime == -1L) {
                val lastStopTimeData =
                    Property.INSTANCE.getValue(AuthKeys.SESSION_LAST_STOP_TIME)
                lastStopTime = if (lastStopTimeData != null && !lastStopTimeData.isBlank()) {
                    lastStopTimeData.toLong()
                } else {
                    getCurrentTime().also {
                        Property.INSTANCE.setValue(
                            AuthKeys.SESSION_LAST_STOP_TIME,
                            getCurrentTime().toString()
                        )
                        Property.INSTANCE.writeProperties()
                    }
                }
            }
            LoggerImpl.d(
                Auth.TAG,
                "loaded lastStopTime : $lastStopTime"
            )
        } catch (e: Exception) {
            LoggerImpl.w(
                Auth.TAG,
                "load lastStopTime failed : $e"
            )
            lastStopTime = getCurrentTime()
            Property.INSTANCE.setValue(
                AuthKeys.SESSION_LAST_STOP_TIME,
                lastStopTime.toString()
            )
            Property.INSTANCE.writeProperties()
        }

        try {
            // With no stored send time, the current time is used, so the first send waits for
            // session_max_time to pass unless the count limit is reached.
            if (lastSendTime == -1L) {
                val lastSendTimeData =
                    Property.INSTANCE.getValue(AuthKeys.SESSION_LAST_SEND_TIME)
                lastSendTime = if (lastSendTimeData != null && !lastSendTimeData.isBlank()) {
                    lastSendTimeData.toLong()
                } else {
                    getCurrentTime().also {
                        Property.INSTANCE.setValue(
                            AuthKeys.SESSION_LAST_SEND_TIME,
                            getCurrentTime().toString()
                        )
                        Property.INSTANCE.writeProperties()
                    }
                }
            }
            LoggerImpl.d(
                Auth.TAG,
                "loaded lastSendTime : $lastSendTime"
            )
        } catch (e: Exception) {
            LoggerImpl.w(
                Auth.TAG,
                "load lastSendTime failed : $e"
            )
            lastSendTime = getCurrentTime()
            Property.INSTANCE.setValue(
                AuthKeys.SESSION_LAST_SEND_TIME,
                lastSendTime.toString()
            )
            Property.INSTANCE.writeProperties()
        }
    }

    private fun saveSessions() {
        LoggerImpl.d(Auth.TAG, "[AuthVerifier] saveSessions")
        lastStopTime = getCurrentTime()
        try {
            // The session length is the stop time minus the start, in seconds. Example: start
            // 1000, stop 1300 gives length 300. Persisting lastSession and the stop time lets the
            // session resume after the process is killed.
            put(lastSession, HiveKeys.KEY_length, lastStopTime - lastSession.getLong("start"))
            LoggerImpl.d(Auth.TAG, "saved last session : $lastSession")
            Property.INSTANCE.setValue(
                AuthKeys.SESSION_LAST_SESSION,
                lastSession.toString()
            )

            Property.INSTANCE.setValue(
                AuthKeys.SESSION_LAST_STOP_TIME,
                lastStopTime.toString()
            )
            Property.INSTANCE.writeProperties()

        } catch (e: Exception) {
            LoggerImpl.w(
                Auth.TAG,
                "[AuthVerifier] save Sessions failed : $e"
            )
        }
    }

    /**
     * Epoch seconds. Every stored time and limit in this object uses this unit.
     */
    private fun getCurrentTime(): Long {
        return System.currentTimeMillis() / 1000
    }
}
