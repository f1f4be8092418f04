/*
 * Routes analytics calls either to the third-party providers through AnalyticsProviderAdapter or,
 * for platform logs, builds a JSONObject tagged with a category and queues it with
 * AnalyticsLogTransfer through sendAnalyticsHiveLog. initialize should run before any logging. It
 * starts the transfer, sets up providers unless the under-13 age gate is on, and then works out
 * whether this launch is an install, an update or a plain open. onPause saves and clears queued
 * logs and onResume reloads them, so the two must stay paired. Send and queue limits, consent
 * settings and already-sent funnel sections are kept as shared in-memory state on the singleton.
 */
package com.galvivo.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.core.Response
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * A Kotlin object, so the init block below runs once, on first access to any member.
 */
internal object AnalyticsImpl : HiveAnalytics {

    /**
     * Defaults are 5, 50 and 1 second; they change only through the setters below, which do no
     * bounds checking, so zero or negative values are stored as given.
     */
    internal var analyticsSendLimit = 5
    internal var analyticsQueueLimit = 50
    internal var analyticsSendCycleSeconds = 1f

    /**
     * Bound once as a val, so getNetworkResponseObserver hands out the same function instance on
     * every call.
     */
    private val networkResponseObserver: (Response) -> Unit = ::sendNetworkResponseLog
    /**
     * Funnel section strings already logged in this process, so each section is sent at most once;
     * this is a plain HashSet with no locking.
     */
    private val usedFunnelStrings = hashSetOf<String>()

    init {
        // The constructed instance is not kept here; creating it is the whole effect of the init
        // block.
        AnalyticsLifeCycle()
    }

    // =========================================================================
    // SDK Initializations.
    // =========================================================================

    fun initialize(did: String?, analyticsId: String?) {
        // The transfer is initialized first because sendInstallOrUpdate below queues hive logs
        // through it.
        AnalyticsLogTransfer.initialize()
        // Under the age gate, providers are not set up, but install and update detection still
        // runs.
        if (!Configuration.ageGateU13) {
            AnalyticsProviderAdapter.initializeProviders(did, analyticsId)
        }
        sendInstallOrUpdate()
    }

    // =========================================================================
    // SDK Events listeners.
    // =========================================================================

    fun onCreate(intent: Intent?) {
        AnalyticsProviderAdapter.onCreate(intent)
    }

    override fun onPause(activity: Activity) {
        // Pending logs are saved and cleared on pause; onResume reloads them with loadSavedLog.
        AnalyticsProviderAdapter.onPaused()
        AnalyticsLogTransfer.saveAndClearLog()
    }

    fun onResume(activity: Activity) {
        AnalyticsProviderAdapter.onResumed()
        AnalyticsLogTransfer.loadSavedLog()
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        AnalyticsProviderAdapter.onNewIntent(intent)
    }

    fun onReferrerReceive(context: Context, intent: Intent) {
        AnalyticsProviderAdapter.onReferrerReceives(context, intent)
    }

    // =========================================================================
    // Platform Analytics Logging.
    // =========================================================================

    fun sendEvent(eventName: String) {
        // Providers receive every event name; only "Install" and "Update" go on to build a
        // hive_first_open log, so for example "Open" reaches the providers only.
        AnalyticsProviderAdapter.sendEvents(eventName)
        val installType = when (eventName) {
            AnalyticsDefineEvent.INSTALL.value -> "install"
            AnalyticsDefineEvent.UPDATE.value -> "update"
            else -> return
        }
        val logData = JSONObject().apply {
            // The JSONException is caught inside apply, so a partly filled object is still sent
            // below.
            try {
                put(HiveKeys.KEY_category.value, "hive_first_open")
                put(HiveKeys.KEY_referrer.value, AnalyticsReferrerSender.referrer)
                put(HiveKeys.KEY_adid.value, Android.getAdvertisingId())
                put(HiveKeys.KEY_installType.value, installType)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    fun sendRevenueEvent(eventName: String, analyticsRevenue: Analytics.AnalyticsRevenue) {
        AnalyticsProviderAdapter.sendRevenueEvents(eventName, analyticsRevenue)
    }

    fun sendRevenueEvent(analyticsRevenue: Analytics.AnalyticsRevenue) {
        // With no event name given, the revenue event is sent under "Purchase".
        sendRevenueEvent(AnalyticsDefineEvent.PURCHASE.value, analyticsRevenue)
    }

    fun sendAdRevenueEvent(analyticsAdRevenue: Analytics.AnalyticsAdRevenue) {
        AnalyticsProviderAdapter.sendAdRevenueEvents(analyticsAdRevenue)
    }

    fun setEnableProvider(name: String, isEnable: Boolean) {
        AnalyticsProviderAdapter.setEnableProvider(name, isEnable)
    }

    fun setCustomUserId(vid: String?) {
        AnalyticsProviderAdapter.setCustomUserId(vid)
    }

    fun onChangeProperty(key: String, value: String) {
        AnalyticsProviderAdapter.onChangeProperty(key, value)
    }

    // =========================================================================
    // Advanced HIVE Platform Analytics Logging functions.
    // =========================================================================

    fun setAgeGateU13() {
        AnalyticsProviderAdapter.setAgeGateUnder13()
    }

    fun remainAnalyticsLogCount(): Int {
        return AnalyticsLogTransfer.remainLogCount()
    }

    fun activateConCurrentUserLog() {
        // Concurrent-user logging starts only if at least one of vid or uid is non-empty; with
        // both null or empty the call does nothing.
        if (HiveLifecycle.account.vid.isNullOrEmpty()
            && HiveLifecycle.account.uid.isNullOrEmpty()) return
        AnalyticsCCUSender.onStart()
    }

    fun deactivateConcurrentUserLog() {
        AnalyticsCCUSender.onStop()
    }

    fun setTransferReadyState(readyFlag: Boolean) {
        AnalyticsLogTransfer.setSenderReadyState(readyFlag)
    }

    fun getNetworkResponseObserver(): (Response) -> Unit {
        return networkResponseObserver
    }

    fun setAnalyticsSendLimit(analyticsSendLimit: Int) {
        AnalyticsImpl.analyticsSendLimit = analyticsSendLimit
    }

    fun getAnalyticsSendLimit(): Int {
        return analyticsSendLimit
    }

    fun setAnalyticsQueueLimit(analyticsQueueLimit: Int) {
        AnalyticsImpl.analyticsQueueLimit = analyticsQueueLimit
    }

    fun getAnalyticsQueueLimit(): Int {
        return analyticsQueueLimit
    }

    fun setAnalyticsSendCycleSeconds(analyticsSendCycleSeconds: Float) {
        AnalyticsImpl.analyticsSendCycleSeconds = analyticsSendCycleSeconds
    }

    fun getAnalyticsSendCycleSeconds(): Float {
        return analyticsSendCycleSeconds
    }

    fun sendAnalyticsLog(logData: Map<String, Any?>): Boolean {
        // The Boolean is passed straight through from AnalyticsLogTransfer.
        return AnalyticsLogTransfer.sendAnalyticsLog(logData)
    }

    fun sendAnalyticsLog(logData: JSONObject): Boolean {
        return AnalyticsLogTransfer.sendAnalyticsLog(logData)
    }

    // NOTE: implicitly made by hive system.
    fun sendAnalyticsHiveLog(logData: JSONObject): Boolean {
        // Every platform log built in this object is queued through this method, not through
        // sendAnalyticsLog.
        return AnalyticsLogTransfer.sendAnalyticsHiveLog(logData)
    }

    fun sendEventWithAttributes(eventName: String, attributes: JSONObject) {
        AnalyticsProviderAdapter.sendEventWithAttributes(eventName, attributes)
    }

    fun sendStandardEvent(standardEventType: AnalyticsProviderAdapter.StandardEventType, customAttribute: Map<String, Any>? = null) {
        AnalyticsProviderAdapter.sendStandardEvents(standardEventType, customAttribute)
    }

    fun sendAdStandardEvent(adData: JSONObject) {
        AnalyticsProviderAdapter.sendAdStandardEvents(adData)
    }

    /** The consent settings last given for each provider. */
    private val consents = HashMap<String, Map<String, String>>()

    fun setConsent(providerName: String, settings: Map<String, String>) {
        // Each call replaces the whole map for that provider rather than merging with it. The map
        // is stored before it is forwarded, so getConsent reflects it even if the adapter call
        // throws.
        consents[providerName] = settings
        AnalyticsProviderAdapter.setConsent(providerName, settings)
    }

    /**
     * A provider that was never given settings yields an empty map, not null.
     */
    fun getConsent(providerName: String): Map<String, String> = consents[providerName] ?: emptyMap()

    private val consentModeModule: com.galvivo.module.interfaces.analytics.ConsentMode?
        get() = HiveModuleManager.getHiveModule(com.galvivo.module.interfaces.analytics.ConsentMode::class.java.name)
            as? com.galvivo.module.interfaces.analytics.ConsentMode

    fun showConsentMode(consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener) {
        val module = consentModeModule
        // A missing module and a null consentMode are both reported as CommonLibraryMissing with
        // an empty list, and nothing is shown.
        if (module == null || consentMode == null) {
            listener.onConsentModeDismissed(ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing, "ConsentMode"), emptyList())
            return
        }
        module.showConsentMode(HiveActivity.recentActivity, consentMode, listener)
    }

    fun showConsentModeIfRequire(checkCmp: Boolean, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener) {
        val module = consentModeModule
        // This uses the same failure path as showConsentMode; checkCmp is only passed on to the
        // module.
        if (module == null || consentMode == null) {
            listener.onConsentModeDismissed(ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing, "ConsentMode"), emptyList())
            return
        }
        module.showConsentModeIfRequire(HiveActivity.recentActivity, checkCmp, consentMode, listener)
    }

    // =========================================================================
    // HIVE APIs usages log.
    // =========================================================================

    fun sendPromotionImageDownloadLog(
        downloadTime: Long = 0,
        totalCount: Int = 0,
        successCount: Int = 0
    ) {
        // Nothing is logged before SDK setup. runCatching turns any failure while building the
        // object into a silent skip, and getOrThrow inside onSuccess cannot throw.
        if (!HiveLifecycle.isSdkSetup()) return
        val logData = runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_promotion_image_download_log")
                put(HiveKeys.KEY_networkType.value, Platform.readNetworkType())
                put(HiveKeys.KEY_download_time.value, downloadTime)
                put(HiveKeys.KEY_total_image_count.value, totalCount)
                put(HiveKeys.KEY_success_image_count.value, successCount)
            }
        }
        logData.onSuccess { sendAnalyticsHiveLog(logData.getOrThrow()) }
    }

    fun sendDeviceInfoLog() {
        if (!HiveLifecycle.isSdkSetup()) return
        // The work runs on the IO dispatcher in a new scope that is not tied to any activity or
        // lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            val logData = runCatching {
                JSONObject().apply {
                    val dpi = HiveCoreInitializer.initContext.resources.displayMetrics.densityDpi
                    // density is the pixel-per-dp scale, so a dp size is pixels divided by it and
                    // then truncated; for example 1080 px at 2.625 gives 411.
                    val index = HiveCoreInitializer.initContext.resources.displayMetrics.density
                    val resW = Android.getRealDisplaySize(HiveActivity.recentActivity).x
                    val resH = Android.getRealDisplaySize(HiveActivity.recentActivity).y
                    val dpW = (resW / index).toInt()
                    val dpH = (resH / index).toInt()
                    put(HiveKeys.KEY_category.value, "pub_device_info")
                    put(HiveKeys.KEY_playerId.value, HiveLifecycle.account.vid)
                    put(HiveKeys.KEY_emulator.value, Android.isEmulator())
                    put(HiveKeys.KEY_sessionId.value, Configuration.sessionId)
                    put(HiveKeys.KEY_memSize.value, Platform.getDeviceMemorySize())
                    put(HiveKeys.KEY_storageSize.value, Platform.getDeviceDiskSpace())
                    put(HiveKeys.KEY_resW.value, resW)
                    put(HiveKeys.KEY_resH.value, resH)
                    put(HiveKeys.KEY_graphicsEngine.value, Platform.getDeviceGlVersion())
                    put(HiveKeys.KEY_dpW.value, dpW)
                    put(HiveKeys.KEY_dpH.value, dpH)
                    put(HiveKeys.KEY_dpi.value, dpi)
                }
            }
            logData.onSuccess { sendAnalyticsHiveLog(logData.getOrThrow()) }
        }
    }

    fun sendUserEntryFunnelsLogs(funnelTrack: FunnelsTrack) {
        sendUserEntryFunnelsLogs(funnelTrack.value.toString())
    }

    fun sendUserEntryFunnelsLogs(funnelTrack: String, optionTag: String? = null) {
        // A blank string, or one already sent in this process, returns early.
        if (funnelTrack.isBlank()) return
        if (usedFunnelStrings.contains(funnelTrack)) return
        try {
            JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_user_entry_log")
                // A non-numeric string such as "abc" throws NumberFormatException here. That is
                // caught below, and the string is not added to the set, so a later call can try it
                // again. FunnelsTrack.LOGIN becomes "900", which is sent as section 900.
                put(HiveKeys.KEY_sectionId.value, funnelTrack.toInt())
                if (!optionTag.isNullOrBlank()) {
                    put(HiveKeys.KEY_tag3.value, optionTag)
                }
            }.let {
                sendAnalyticsHiveLog(it)
                // The string is marked as used after queuing, whatever Boolean
                // sendAnalyticsHiveLog returned.
                usedFunnelStrings.add(funnelTrack)
            }
        } catch (e: JSONException) {
            if (Logger.logEnable) e.printStackTrace()
        } catch (e: NumberFormatException) {
            if (Logger.logEnable) e.printStackTrace()
        }
    }

    fun sendLoginServerSelectLog() {
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_login_server_select_log")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    fun sendReviewClick(buttonType: String) {
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_review_click")
                // Locale.US keeps lowercasing independent of the device locale; for example a
                // Turkish locale would otherwise map "I" to a dotless i.
                put(HiveKeys.KEY_buttontype.value, buttonType.lowercase(Locale.US))
                // Orientation 1 is portrait.
                put("orient", if (HiveActivity.recentActivity.resources.configuration.orientation == 1) "1" else "2")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    fun sendClientEmulatorBaseDataLog(emulator: String, baseData: String) {
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_client_emulator_base_data_log")
                put(HiveKeys.KEY_emulator.value, emulator)
                put(HiveKeys.KEY_baseData.value, baseData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    fun sendSessionTimespan(startSec: Long, lengthSec: Long) {
        val logData = JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_session_timespan")
                put(HiveKeys.KEY_session_start.value, startSec)
                put(HiveKeys.KEY_session_length.value, lengthSec)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        sendAnalyticsHiveLog(logData)
    }

    fun sendNetworkResponseLog(response: Response) {
        val logData = runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_category.value, "hive_network_response")
                put(HiveKeys.KEY_apiUrl.value, response.request.url)
                // Success is sent as 1 or 0. Received bytes fall back to 0 when the response has
                // no content.
                put(HiveKeys.KEY_isSuccess.value, if (response.isSuccess) 1 else 0)
                put(HiveKeys.KEY_responseCode.value, response.httpStatusCode)
                put(HiveKeys.KEY_connectLatency.value, response.connectLatency)
                put(HiveKeys.KEY_transportLatency.value, response.transportLatency)
                put(HiveKeys.KEY_responseLatency.value, response.responseLatency)
                put(HiveKeys.KEY_networkType.value, response.networkType)
                put(HiveKeys.KEY_sendBytes.value, response.request.body.size)
                put(HiveKeys.KEY_recvBytes.value, response.content?.size ?: 0)
            }
        }
        logData.onSuccess { sendAnalyticsHiveLog(logData.getOrThrow()) }
    }

    private fun sendInstallOrUpdate() {
        // Install state is kept in a Property store named after this class's simple name.
        val property = Property(AnalyticsImpl::class.java.simpleName)
        // Detect install or update.
        val openEvent = AnalyticsDefineEvent.OPEN
        var mainEvent = openEvent
        // The stored app version decides the event. Empty gives INSTALL, a value different from
        // the current version gives UPDATE, and an equal value gives OPEN. For example, stored
        // "1.2.0" with current "1.3.0" gives UPDATE.
        property.getValue(HiveKeys.KEY_appVer.value, "").let {
            mainEvent = when {
                it.isEmpty() -> AnalyticsDefineEvent.INSTALL
                it != Android.getAppVersion() -> AnalyticsDefineEvent.UPDATE
                else -> openEvent
            }
        }
        // Only on install or update is the event sent and the current version, event type and GMT
        // send time written out, so the next launch with the same version reads as OPEN. The
        // referrer and the Open event that follow are sent on every call.
        if (mainEvent != openEvent) {
            sendEvent(mainEvent.value)
            val sentTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(
                Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time)
            property.setValue(HiveKeys.KEY_appVer.value, Android.getAppVersion() ?: "")
            property.setValue(HiveKeys.KEY_recentlySentType.value, mainEvent.value)
            property.setValue(HiveKeys.KEY_sentTime.value, sentTime)
            property.writeProperties()
        }
        // Send the Referrer.
        AnalyticsReferrerSender.sendToThirdParty(HiveCoreInitializer.initContext)
        // Send the Open event.
        sendEvent(openEvent.value)
    }

    /**
     * These value strings are what sendEvent compares against to pick the install type.
     */
    enum class AnalyticsDefineEvent(val value: String) {
        OPEN("Open"),
        LOGIN("Login"),
        INSTALL("Install"),
        UPDATE("Update"),
        PURCHASE("Purchase"),
        TUTORIAL_COMPLETE("TutorialComplete")
    }

    /**
     * Each value is sent as the sectionId of a hive_user_entry_log through
     * sendUserEntryFunnelsLogs.
     */
    enum class FunnelsTrack(val value: Int) {
        NEW_INSTALL(400),
        SDK_BEGIN(401),
        PERMISSION_POPUP(410),
        NOTICE_POPUP(420),
        AGREEMENT_POPUP(430),
        SELECT_SERVER(500),
        SERVER_MAINTENANCE_POPUP(600),
        ADDITIONAL_DOWNLOAD(700),
        ADDITIONAL_DOWNLOAD_COMPLETE(800),
        LOGIN(900),
        PROMOTION_BANNER(1000)
    }
}
