/*
 * Detects device and install changes by comparing current values with ones saved in Property.
 * checkDeviceChanged reads fresh values into the object's properties and compares each with its
 * stored devicecheck value, starting from checkDownload's app-version result. saveDeviceInfo
 * persists those same properties on a background thread through writeDeviceInfo. checkDownload
 * compares the current app version with one of two stored versions, and saveCheckDownloadResult
 * stores curVersion under the matching key, so it should follow a check that set curVersion.
 * checkDeviceChanged, saveCheckDownloadResult and saveDeviceInfo are synchronized on the object;
 * checkDownload and writeDeviceInfo are not.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.AuthVerifier
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

object AuthV4Verifier {
    /**
     * These fields are publicly readable but set only here; they hold the values last read by
     * checkDeviceChanged and are null before its first run.
     */
    var country: String? = null
        private set
    var language: String? = null
        private set
    var gameLanguage: String? = null
        private set
    var deviceModel: String? = null
        private set
    var osVersion: String? = null
        private set
    var osApiLevel: String? = null
        private set
    var isRooting: String? = null
        private set
    var advertisingId: String? = null
        private set
    var androidId: String? = null
        private set
    var mdn: String? = null
        private set
    var zone: String? = null
        private set
    var emulator: String? = null
        private set
    var did: String? = null
        private set
    var curVersion: String? = null
        private set
    var deviceId: String? = null
        private set

    @Deprecated("")
    private var isCheckDeviceChangedExecuted: Boolean = false

    // DeviceCheck 플로우
    @Deprecated("")
    @Synchronized
    fun checkDeviceChanged(): Boolean {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDeviceChanged()")
        country = Android.getCountry()
        language = Android.getLanguage()
        gameLanguage = ConfigurationImpl.getHiveLanguage()
        deviceModel = Android.getDeviceModel()
        osVersion = Android.getOSVersion()
        // Numbers and booleans are turned into strings so they compare directly with the stored
        // String values.
        osApiLevel = Android.getOSVersionCode().toString()
        isRooting = Android.isRooting().toString()
        advertisingId = Android.getAdvertisingId()
        androidId = Android.getAndroidId()
        mdn = Android.getMobileDeviceNumber()
        emulator = Android.isEmulator()
        zone = ConfigurationImpl.getZone().name
        did = HiveLifecycle.getDid()
        curVersion = Android.getAppVersion()


        isCheckDeviceChangedExecuted = true

        // On a first run every stored value is null, and since isNotEquals treats null as empty,
        // any non-empty current value reports a change.
        val lastCountry: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_country")
        val lastLanguage: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_language")
        val lastGameLanguage: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_game_language")
        val lastDeviceModel: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_device_model")
        val lastOSVersion: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_os_version")
        val lastOSApiLevel: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_os_api_level")
        val lastIsRooting: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_is_rooting")
        val lastAdvertisingId: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_advertising_id")
        val lastAndroidId: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_android_id")
        val lastMdn: String? = Property.INSTANCE.getValue("authv4.devicecheck_mdn")
        val lastEmulator: String? =
            Property.INSTANCE.getValue("authv4.devicecheck_emulator")
        val lastZone: String? = Property.INSTANCE.getValue("authv4.devicecheck_zone")
        val lastDid: String? = Property.INSTANCE.getValue("authv4.devicecheck_did")
        val lastVersion: String? =
            Property.INSTANCE
                .getValue("authv4.devicecheck_app_version")

        // The result starts from the download check against "authv4.download_check_app_ver", and
        // any differing field forces true; for example, a language change from "en" to "ko" alone
        // gives true.
        var result: Boolean = checkDownload(false)

        if (isNotEquals(country, lastCountry)) {
            result = true
        }
        if (isNotEquals(language, lastLanguage)) {
            result = true
        }
        if (isNotEquals(gameLanguage, lastGameLanguage)) {
            result = true
        }
        if (isNotEquals(deviceModel, lastDeviceModel)) {
            result = true
        }
        if (isNotEquals(osVersion, lastOSVersion)) {
            result = true
        }
        if (isNotEquals(osApiLevel, lastOSApiLevel)) {
            result = true
        }
        if (isNotEquals(isRooting, lastIsRooting)) {
            result = true
        }
        if (isNotEquals(advertisingId, lastAdvertisingId)) {
            result = true
        }
        if (isNotEquals(androidId, lastAndroidId)) {
            result = true
        }
        if (isNotEquals(mdn, lastMdn)) {
            result = true
        }
        if (isNotEquals(emulator, lastEmulator)) {
            result = true
        }
        if (isNotEquals(zone, lastZone)) {
            result = true
        }
        if (isNotEquals(did, lastDid)) {
            result = true
        }
        // curVersion is compared here against the devicecheck_app_version key, independently of
        // the download-check key used at the start.
        if (isNotEquals(curVersion, lastVersion)) {
            result = true
        }

        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDeviceChanged() : $result")
        return result
    }

    // Download 체크 부분
    fun checkDownload(isPrepare: Boolean): Boolean {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDownload(), isPrepare: $isPrepare")
        var checkingOldVersionCode: String? = null
        // isPrepare chooses between two stored version keys, so the prepare track and the normal
        // track each detect updates on their own.
        if (isPrepare) {
            checkingOldVersionCode =
                Property.INSTANCE.getValue("authv4.prepare_download_check_app_ver")
        } else {
            checkingOldVersionCode =
                Property.INSTANCE.getValue("authv4.download_check_app_ver")
        }
        var isUpdatedVersion: Boolean = false
        // curVersion is refreshed here, and saveCheckDownloadResult later persists that value.
        curVersion = Android.getAppVersion()
        if (checkingOldVersionCode != null) {
            // The comparison is trimmed, so "1.2.0 " equals "1.2.0"; a null curVersion compares as
            // unequal, and an exception counts as not updated.
            isUpdatedVersion = try {
                checkingOldVersionCode.trim() != curVersion?.trim()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            // With no stored version the app counts as updated, and on the prepare track a
            // NEW_INSTALL funnel log is sent on every call until a version is saved.
            isUpdatedVersion = true
            if (isPrepare) {
                AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NEW_INSTALL)
            }
        }
        if (isUpdatedVersion) {
            LoggerImpl.d(
                AuthV4.TAG,
                "[AuthV4Verifier][checkDownload] isUpdatedVersion true : updated app had been installed. $curVersion"
            )
        } else {
            LoggerImpl.d(
                AuthV4.TAG,
                "[AuthV4Verifier][checkDownload] isUpdatedVersion false : current version is $curVersion"
            )
        }

        return isUpdatedVersion
    }

    @Synchronized
    fun saveCheckDownloadResult(isPrepare: Boolean): Boolean {
        LoggerImpl.d(
            AuthV4.TAG,
            "[AuthV4Verifier] saveCheckDownloadResult(), isPrepare: $isPrepare"
        )
        // This saves whatever curVersion the last check left, or null if no check has run; the
        // return value is whatever writeProperties returns.
        if (isPrepare) {
            Property.INSTANCE
                .setValue("authv4.prepare_download_check_app_ver", curVersion)
        } else {
            Property.INSTANCE.setValue("authv4.download_check_app_ver", curVersion)
        }

        return Property.INSTANCE.writeProperties()
    }

    /**
     * Null and empty are treated alike: null against "" gives false, while null against "KR" gives
     * true.
     */
    private fun isNotEquals(newValue: String?, oldValue: String?): Boolean {
        val nv: String = newValue ?: ""
        val ov: String = oldValue ?: ""
        return nv != ov
    }

    @Deprecated("")
    @Synchronized
    fun saveDeviceInfo() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] saveDeviceInfo()")
        // The write runs on a new thread, so this returns before anything is persisted and the
        // object's lock is not held during the write.
        Thread(Runnable { this@AuthV4Verifier.writeDeviceInfo() }).start()
    }

    fun startSession() {
        // Delegates to AuthVerifier.startSession with true.
        AuthVerifier.startSession(true)
    }

    // Stores the current device values so the next check can compare against them
    private fun writeDeviceInfo() {
        // Without this call, the fields could still be null and those nulls would be written as
        // the saved device values.
        if (!isCheckDeviceChangedExecuted) {
            checkDeviceChanged()
        }
        Property.INSTANCE.setValue("authv4.devicecheck_country", country)
        Property.INSTANCE.setValue("authv4.devicecheck_language", language)
        Property.INSTANCE
            .setValue("authv4.devicecheck_game_language", gameLanguage)
        Property.INSTANCE.setValue("authv4.devicecheck_device_model", deviceModel)
        Property.INSTANCE.setValue("authv4.devicecheck_os_version", osVersion)
        Property.INSTANCE.setValue("authv4.devicecheck_os_api_level", osApiLevel)
        Property.INSTANCE.setValue("authv4.devicecheck_is_rooting", isRooting)
        Property.INSTANCE.setValue("authv4.devicecheck_advertising_id", advertisingId)
        Property.INSTANCE.setValue("authv4.devicecheck_android_id", androidId)
        Property.INSTANCE.setValue("authv4.devicecheck_mdn", mdn)
        Property.INSTANCE.setValue("authv4.devicecheck_emulator", emulator)
        Property.INSTANCE.setValue("authv4.devicecheck_did", did)
        Property.INSTANCE.setValue("authv4.devicecheck_zone", zone)
        // This uses the devicecheck_app_version key, so saving device info does not touch either
        // download-check version key.
        Property.INSTANCE.setValue("authv4.devicecheck_app_version", curVersion)
        // A single write follows all the setValue calls, and its return value is ignored here.
        Property.INSTANCE.writeProperties()
    }
}
