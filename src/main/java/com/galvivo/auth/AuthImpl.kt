/*
 * Runs the authentication flow as one process-wide singleton: initialization, the agreement step,
 * guest and account login, selection login, logout, sign-out and restoring an account from stored
 * data in emergency mode. Initialization runs in a coroutine. It waits for the whitelist request
 * and a device id, fetches the server agreement, and lets determineAgreementShowing choose to
 * show, skip or treat a missing response as an error. showAgreement then leads to the continuation
 * chosen by AuthInitHiveType, which finishes through processLoginType (SDKV4) or the maintenance
 * check (SDKV1). Lasting state is kept under Property.INSTANCE keys (guest and account vid and
 * session, per-country agreement version and vid list, privacy and log states), while in-memory
 * flags such as isInitialize and isLoginInProgress gate the public calls. Login and logout results
 * and initialize failures are posted to the main looper, but onInitializeSuccess calls its
 * listener on whatever thread it runs on.
 */
package com.galvivo.auth

import com.galvivo.Auth

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.widget.Toast

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.SocialHive
import com.galvivo.PlatformHelper
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.Auth.Account
import com.galvivo.Auth.AuthAdultConfirmListener
import com.galvivo.Auth.AuthInitResult
import com.galvivo.Auth.AuthInitializeListener
import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.AuthLogoutListener
import com.galvivo.Auth.AuthMaintenanceInfo
import com.galvivo.Auth.AuthMaintenanceListener
import com.galvivo.Auth.AuthShowTermsListener
import com.galvivo.Auth.LoginType
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.EmulatorDetector
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Crypto
import com.galvivo.core.StringUtil
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveUserEngagement.UserEngagementListener
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.PermissionImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.protocol.activeuser.GetAgreement
import com.galvivo.push.PushImpl
import com.galvivo.social.SocialAccount
import com.galvivo.social.SocialHiveImpl
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity

import java.net.URLDecoder
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import kotlinx.coroutines.SupervisorJob

/**
 * Every field below is shared state for the whole process. It is read and written from the
 * initialize coroutine, network callbacks and the main thread, and this object takes no lock
 * around any of it.
 */
object AuthImpl : HiveAuth {


    const val USER_AGREE_SUCCESS = 0
    const val USER_AGREE_PRIVACY_SUCCESS = 1000

    /**
     * Return codes of the suspend initialize steps. initialize and initializeSDKV1 stop the flow
     * without a callback as soon as a step returns FAILED.
     */
    private const val INITIALIZE_FLOW_PROCESS_FAILED = -99

    private const val INITIALIZE_FLOW_PROCESS_SUCCESS = 0

    /**
     * Passed as resultCode to AfterAgreementListener by onAgreementFinish and executeModules. Both
     * listeners installed by setAfterShowAgreementListener ignore it.
     */
    private const val ON_AGREEMENT_UI_FINISH = 0

    private const val ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC = 1

    /**
     * agreement_show from the last agreement response, written before any decision is made.
     * sendAgreementLogWithVid skips its log while this is 0, which is also its value before any
     * response has arrived.
     */
    internal var agreementShowValue = 0

    /**
     * Decision codes returned in Triple.first by determineAgreementShowing and dispatched by
     * showAgreement: 0 opens the screen, 1 skips it, and 2 means no agreement response was
     * received.
     */
    private const val PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT = 1

    private const val PROCESS_AGREEMENT_SHOW_AGREEMENT = 0

    private const val PROCESS_AGREEMENT_RESPONSE_ERROR = 2

    /**
     * Server agreement version remembered for onInitializeSuccess, which stores it for the current
     * country. It stays 0 when no response arrived, so a first run without a response saves
     * version 0.
     */
    internal var checkedAgreementVersion = 0

    private var userAgreeListener: UserAgreeListener? = null

    /**
     * Continuation that runs after the agreement step. It is replaced on every showAgreement call
     * and invoked by onAgreementFinish and executeModules; while it is null, finishing the
     * agreement step only notifies HiveLifecycle.
     */
    private var internalAfterAgreementListener: AfterAgreementListener? =
        null

    /**
     * Initialize callback of the caller. It is stored at the start of the flow because the result
     * comes much later through onInitializeSuccess or onInitializeFail, and a second initialize
     * call replaces it.
     */
    internal var internalAuthInitializeListener: AuthInitializeListener? =
        null

    /**
     * Account of the signed-in user. Change it through setCurrentAccount so that HiveLifecycle
     * always sees the same account.
     */
    internal var currentAccount: Account? = null
    /**
     * Public to read, set only inside the module. It comes from AuthInitResult at initialize and
     * changes with the outcome of each login, selection, logout and sign-out.
     */
    var loginType: LoginType? = null
        internal set

    /**
     * Set only by onInitializeSuccess. Until then login, logout, signOut and the UI calls answer
     * AuthNotInitialized (-7), and getAccountV1 returns null.
     */
    var isInitialize = false
        internal set
    /**
     * Set by showTerms before it launches the screen. While it is true, another showTerms call is
     * refused with AuthCanceled.
     */
    internal var isInProgressTerms = false
    /**
     * Guard against overlapping logins, also checked by logout and signOut. login and
     * showLoginSelection set it, each result path shown clears it before reporting, and
     * memoryReset clears it too.
     */
    internal var isLoginInProgress = false
    internal var isInProgressInitialize = false
    internal var isInProgressInitializeV1 = false
    /**
     * Set by onEmergencyMode and not cleared anywhere in this object. While it is true, signOut
     * refuses with AuthInvalidUser (-2).
     */
    private var isEmergencyMode = false

    /**
     * bindLogin and showLoginSelection stop with AuthInvalidSelectedAccountURL while this is
     * blank. memoryReset clears it, and nothing in this object assigns a value.
     */
    internal var recentSelectAccountUrl: String? = null

    /**
     * Default dispatcher combined with its own SupervisorJob, so one failing child coroutine does
     * not cancel the other work started through initializeScope.
     */
    private val defaultDispatcher: CoroutineContext =
        Dispatchers.Default + SupervisorJob()
    /**
     * IO dispatcher with its own SupervisorJob, used by the suspend wrappers that wait for network
     * callbacks.
     */
    private val ioDispatcher: CoroutineContext =
        Dispatchers.IO + SupervisorJob()
    /**
     * Scope for the initialize flows. It is never cancelled here, so work that was launched keeps
     * running after the caller returns.
     */
    internal val initializeScope = CoroutineScope(defaultDispatcher)

    /**
     * When true (the default), the SDKV1 path runs a maintenance check before it reports a
     * successful initialize. setShowsNoticePopup changes it.
     */
    internal var showsNoticePopup = true

    /**
     * Holders exposed through the getters and setters at the end of this object; nothing else in
     * the object reads them.
     */
    private var peppermintCurrentUid = ""
    private var peppermintCurrentSession = ""
    private var peppermintCurrentPeppermint = ""

    /**
     * Vid whose agreement log request is running in sendAgreementLogWithVid. The callback reads it
     * to record the vid and then resets it to empty.
     */
    private var currentLoginVid = ""

    /**
     * Chooses what setAfterShowAgreementListener installs: SDKV4 goes on to login type detection,
     * and SDKV1 goes on to the maintenance check.
     */
    enum class AuthInitHiveType {
        SDKV4,
        SDKV1
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
    }

    /**
     * Forwards the activity start and stop events to AuthVerifier. These methods keep no state of
     * their own.
     */
    fun onStart(activity: Activity) {
        AuthVerifier.onActivityStarted()
    }

    fun onStop(activity: Activity) {
        AuthVerifier.onActivityStoped()
    }

    fun getDID(): String? {
        return HiveLifecycle.getDid()
    }

    /**
     * Never returns null. When getAccountV1 refuses (not initialized, or a login is running) or no
     * account is set, it returns an empty Account, so a caller cannot tell these cases apart from
     * the result.
     */
    fun getAccount(): Account {
        return getAccountV1() ?: Account()
    }

    /**
     * Returns null before initialization and while a login is running, so a caller never reads an
     * account that the running login is about to replace. Otherwise it returns currentAccount,
     * which may itself be null.
     */
    fun getAccountV1(): Account? {

        if (isInitialize.not()) {
            LoggerImpl.w(
                Auth.TAG,
                "[getAccount] need initialize first"
            )

            return null
        }

        if (isLoginInProgress) {
            LoggerImpl.w(
                Auth.TAG,
                "[getAccount] login is already in progress"
            )

            return null
        }

        LoggerImpl.iL(
            Auth.TAG,
            "[getAccount] : $currentAccount"
        )

        return currentAccount
    }

    internal fun getCurrentLoginVid() = currentLoginVid

    internal fun setCurrentLoginVid(vid: String) {
        currentLoginVid = vid
    }

    /**
     * Clears local data without any server call. Stored guest and account ids and sessions, the
     * social uid, session, peppermint and player values, and the authorized flag are wiped, both
     * token stores are dropped, and success is reported. It skips the initialize and in-progress
     * checks, and it resets loginType but leaves currentAccount as it is.
     */
    fun logoutForHiveUserExit(listener: AuthLogoutListener) {
        LoggerImpl.i(
            Auth.TAG,
            "[logoutForHiveUserExit]"
        )
        // Captured before any work so that the callback log names the public caller rather than an
        // internal helper.
        val callMethodName = LoggerImpl.getCallMethodName(2)

        loginType = null

        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")

        Property.INSTANCE.setValue(SocialKeys.UID, "")
        Property.INSTANCE.setValue(SocialKeys.UID_SESSION_TOKEN, "")
        Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, "")
        Property.INSTANCE.setValue(SocialKeys.PGS_PLAYERID, "")

        // With the key removed, processLoginType reads its default of false on the next
        // initialize. That run then chooses GUEST unless a stored session or the preLogin answer
        // says otherwise.
        Property.INSTANCE.removeValue(AuthKeys.IS_AUTHORIZED)

        // A single write persists all the setValue changes above together.
        Property.INSTANCE.writeProperties()

        AuthAccount.removeToken()
        SocialAccount.removeToken()

        // A successful result also makes onLogoutFinish call HiveLifecycle.onSignOut before the
        // listener is posted.
        onLogoutFinish(
            ResultAPI(
                0,
                ResultAPI.Code.Success,
                "[logoutForHiveUserExit] success"
            ),
            callMethodName,
            listener
        )
    }

    /**
     * Clears only in-memory login state. Stored properties are not touched, so a later AUTO login
     * can still use the saved sessions.
     */
    internal fun memoryReset() {

        loginType = null

        setCurrentAccount(null)

        recentSelectAccountUrl = null

        isLoginInProgress = false
    }

    /**
     * Returns at once, and the work runs on initializeScope. The outcome reaches
     * initializeListener later through onInitializeSuccess or onInitializeFail. The SDK is marked
     * as not standalone before anything starts.
     */
    fun initialize(
        initializeListener: AuthInitializeListener?,
        engagementListener: UserEngagementListener?
    ) {
        LoggerImpl.i(
            Auth.TAG,
            "initialize"
        )
        HiveLifecycle.setStandAlone(false)

        // When a step returns FAILED, the coroutine ends here and the listener is never called.
        initializeScope.launch {
            // Result success or fail only
            if (initializeSettings(initializeListener, engagementListener)
                != INITIALIZE_FLOW_PROCESS_SUCCESS
            ) {
                // Initialize Failed
                return@launch
            }
        }
    }

    /**
     * Same sequence as initializeSettings but without emulator detection, promotion info or the
     * whitelist request. It ends with the SDKV1 continuation, so the final result comes through
     * checkMaintenancePopupAndFinishInitialize.
     */
    fun initializeSDKV1(
        zone: HiveZoneType,
        initializeListener: AuthInitializeListener?,
        engagementListener: UserEngagementListener?
    ) {
        initializeScope.launch {
            internalAuthInitializeListener = initializeListener

            if (requestDidAndSendAgreement(true) == INITIALIZE_FLOW_PROCESS_FAILED) {
                // Initialize Failed
                return@launch
            }

            // determineAgreementShowing compares the stored per-country version with the server
            // response, so it has to run after requestGetAgreement has answered.
            val determineAgreementShowing = determineAgreementShowing(requestGetAgreement())

            // The server version is kept even when the screen is skipped, because
            // onInitializeSuccess later stores checkedAgreementVersion for the current country.
            determineAgreementShowing.second?.let {
                checkedAgreementVersion = it.agreement_version
            }

            showAgreement(
                determineAgreementShowing,
                AuthInitHiveType.SDKV1
            )
        }
    }

    /**
     * Runs the SDKV4 initialize steps in order: store the listener, check for an emulator, start
     * the promotion info request, wait for the whitelist and device id requests, then fetch and
     * evaluate the agreement and pass the decision to showAgreement. SUCCESS only means
     * showAgreement has dispatched; whether initialization finished is reported later through the
     * listener.
     */
    suspend fun initializeSettings(
        initializeListener: AuthInitializeListener?,
        engagementListener: UserEngagementListener?
    ): Int = withContext(defaultDispatcher) {
        // Stored first, because every later path ends in onInitializeSuccess or onInitializeFail,
        // and both read this field.
        internalAuthInitializeListener = initializeListener

        detectEmulator()

        // Continue next step
        requestPromotionDownloadInfo()
        // Suspends until the whitelist request answers, so it finishes before the device id
        // request starts.
        requestGetWhiteListDomain()

        // Stops with FAILED before any agreement work when the device id step reports a failure.
        if (requestDidAndSendAgreement(true) == INITIALIZE_FLOW_PROCESS_FAILED) {
            return@withContext INITIALIZE_FLOW_PROCESS_FAILED
        }

        val determineAgreementShowing = determineAgreementShowing(requestGetAgreement())

        determineAgreementShowing.second?.let {
            checkedAgreementVersion = it.agreement_version
        }

        showAgreement(
            determineAgreementShowing,
            AuthInitHiveType.SDKV4
        )

        return@withContext INITIALIZE_FLOW_PROCESS_SUCCESS
    }

    /**
     * Reads the stored JSON map of country to {version, vid[]} and returns that country's version.
     * For example, a stored {"KR":{"version":3,"vid":[]}} with countryCode KR gives 3, and US
     * gives -1. It also returns -1 when nothing is stored or the JSON cannot be read; the
     * exception is printed and not rethrown.
     */
    fun getAgreementVersionWithCountry(
        countryCode: String?
    ): Int {
        val agreementVersionWithVidFromProperty =
            Property.INSTANCE.getValue(
                AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID
            ) ?: return -1

        try {
            val agreementVersionWithVidJsonObject =
                JSONObject(agreementVersionWithVidFromProperty)

            return if (agreementVersionWithVidJsonObject.has(countryCode)) {
                agreementVersionWithVidJsonObject
                    .getJSONObject(countryCode)
                    .getInt("version")
            } else {
                -1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    /**
     * Turns the callback-based agreement request into a suspend call on the IO dispatcher. The
     * coroutine resumes with the response, or rethrows whatever reading the response threw.
     */
    suspend fun requestGetAgreement(): GetAgreement.GetAgreementResponse? =
        withContext(ioDispatcher) {
            LoggerImpl.i(
                Auth.TAG,
                "[initialize] requestGetAgreement"
            )

            return@withContext suspendCancellableCoroutine<GetAgreement.GetAgreementResponse?> { con ->
                AuthNetwork.ActiveUser.getAgreement().request {
                    con.resumeWith(
                        runCatching {
                            it.response
                        }
                    )
                }
            }
        }

    /**
     * Compares a fresh emulator check with the name and cause stored last time, and sends an
     * analytics log only when the result changes. A change is a first detection, a detection that
     * has gone, the same emulator with a new cause, or a different emulator. An unchanged result,
     * including none detected twice, sends nothing. Detector exceptions are printed and swallowed,
     * so initialization carries on.
     */
    fun detectEmulator() {
        LoggerImpl.i(
            Auth.TAG,
            "detectEmulator"
        )
        val emulatorDetectorName =
            Property.INSTANCE.getValue(
                "EmulatorDetector",
                ""
            )
        val emulatorDetectorCause =
            Property.INSTANCE.getValue(
                "EmulatorCause",
                ""
            )

        // The detector reads through an activity; without one there is nothing to detect with.
        val recentActivity: Activity =
            HiveActivity.recentActivity ?: return

        val emulatorDetector = EmulatorDetector(recentActivity)

        try {
            val result = emulatorDetector.checkEmulator()

            // When logging is enabled, the cause is also copied to the clipboard and the emulator
            // name is shown as a toast, both on the main thread.
            if (null != result) {
                if (Configuration.getUseLog()) {
                    Android.runOnMainThread {
                        Android.copyToClipboard(
                            recentActivity,
                            "EmulatorDetector",
                            result.cause
                        )
                        Toast.makeText(
                            HiveActivity.recentActivity,
                            result.emulatorName,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            // First detection: store the name and cause, then report them.
            if (emulatorDetectorName.length == 0 && result != null) {
                Property.INSTANCE.setValue(
                    "EmulatorDetector",
                    result.emulatorName
                )

                Property.INSTANCE.setValue(
                    "EmulatorCause",
                    result.cause
                )

                AnalyticsImpl.sendClientEmulatorBaseDataLog(
                    result.emulatorName,
                    result.cause
                )
            } else if (emulatorDetectorName.isNotEmpty() && result == null) {
                // Emulator no longer detected: report the old name with an empty cause, then clear
                // both stored values.
                Property.INSTANCE.setValue(
                    "EmulatorCause",
                    ""
                )

                AnalyticsImpl.sendClientEmulatorBaseDataLog(
                    emulatorDetectorName,
                    ""
                )

                Property.INSTANCE.setValue(
                    "EmulatorDetector",
                    ""
                )
            } else if (emulatorDetectorName.isNotEmpty()
                && result != null
            ) {
                // Same emulator as before: report only when the cause has changed.
                if (emulatorDetectorName == result.emulatorName) {
                    if (emulatorDetectorCause != result.cause) {
                        Property.INSTANCE.setValue(
                            "EmulatorCause",
                            result.cause
                        )

                        AnalyticsImpl.sendClientEmulatorBaseDataLog(
                            emulatorDetectorName,
                            result.cause
                        )
                    }
                } else {
                    // A different emulator replaces the stored name and cause and is reported.
                    Property.INSTANCE.setValue(
                        "EmulatorDetector",
                        result.emulatorName
                    )

                    Property.INSTANCE.setValue(
                        "EmulatorCause",
                        result.cause
                    )

                    AnalyticsImpl.sendClientEmulatorBaseDataLog(
                        result.emulatorName,
                        result.cause
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marks the agreement log as sending and persists it, then posts to the main looper because
     * processAgreementShowing launches a UI activity. With a null response nothing is shown and
     * the after-agreement continuation is not called.
     */
    private fun needAgreementShowing(
        responseGetAgreementData: GetAgreement.GetAgreementResponse?
    ) {
        Property.INSTANCE.setValue(
            AuthKeys.AGREEMENT_LOG_PROPERTY,
            AuthKeys.AGREEMENT_LOG_VALUE_SENDING
        )

        Property.INSTANCE.writeProperties()

        Handler(Looper.getMainLooper()).post {
            if (null != responseGetAgreementData) {

                if (ConfigurationImpl.getAuthV1Agreement()) {
                    LoggerImpl.d(
                        Auth.TAG,
                        "[needAgreementShowing] set auth v1 style agreement"
                    )

                    // The v1 agreement screen (UserAgreeDialog) is in no file; the v4 screen shows it.
                    processAgreementShowing(responseGetAgreementData)
                } else {
                    LoggerImpl.d(
                        Auth.TAG,
                        "[needAgreementShowing] set auth v4 style agreement"
                    )

                    processAgreementShowing(responseGetAgreementData)
                }

            }
        }
    }

    suspend fun requestDidAndSendAgreement(
        isAgreementSuccess: Boolean
    ): Int = withContext(defaultDispatcher) {
        LoggerImpl.i(
            Auth.TAG,
            "[initialize] requestDidAndSendAgreement, isAgreementSuccess: $isAgreementSuccess"
        )

        // Suspends until requestDid calls back. The DID is read later from HiveLifecycle.getDid().
        // isAgreementSuccess is only logged.
        val verifiedDid =
            suspendCancellableCoroutine<Boolean> { con ->
                HiveLifecycle.requestDid {
                    con.resumeWith(
                        runCatching {
                            true
                        }
                    )
                }
            }

        return@withContext if (verifiedDid) {
            INITIALIZE_FLOW_PROCESS_SUCCESS
        } else {
            INITIALIZE_FLOW_PROCESS_FAILED
        }
    }

    /**
     * Suspends until the active-user whitelist request answers and returns whether the server
     * reported success. An exception thrown while reading the response is rethrown to the caller.
     */
    suspend fun requestGetWhiteListDomain(): Boolean =
        withContext(ioDispatcher) {
            return@withContext suspendCancellableCoroutine<Boolean> { con ->
                AuthNetwork.ActiveUser.getWhiteListDomainByActiveUser { _, it ->
                    con.resumeWith(
                        runCatching {
                            it.response.isSuccess
                        }
                    )
                }
            }
        }

    /**
     * Does not wait for an answer. When the promotion module is not registered, the as? cast
     * yields null and nothing is requested.
     */
    fun requestPromotionDownloadInfo() {
        LoggerImpl.i(
            Auth.TAG,
            "requestPromotionDownloadInfo: request promotion download info, CPI]"
        )

        (HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion)
            ?.requestDownloadInfo("v1")
    }

    /**
     * Chooses the agreement step from the version stored for the current country and the server
     * response, and returns (decision, response, needToSave). With no stored version (-1): a null
     * response gives RESPONSE_ERROR, agreement_show 1 gives SHOW_AGREEMENT, and any other value
     * gives IGNORE without saving. With a stored version the result is always IGNORE. For example,
     * stored -1 with agreement_show 1 gives (0, response, false), and stored 3 with a response
     * that has a scheme gives (1, response, true).
     */
    suspend fun determineAgreementShowing(
        responseGetAgreementData: GetAgreement.GetAgreementResponse?
    ): Triple<Int, GetAgreement.GetAgreementResponse?, Boolean> =
        withContext(ioDispatcher) {
            val countryCode =
                ConfigurationImpl.hiveCountry

            val currentAgreementVersion =
                getAgreementVersionWithCountry(
                    countryCode
                )

            // Recorded before any decision, so sendAgreementLogWithVid sees the latest value even
            // when the screen is skipped.
            responseGetAgreementData?.let {
                agreementShowValue = it.agreement_show
            }

            // 1. The user has not seen the agreement
            if (currentAgreementVersion == -1) {

                if (null == responseGetAgreementData) {
                    LoggerImpl.e(
                        Auth.TAG,
                        "[initialize] processAgreementLog fail. There is no agreement response"
                    )

                    return@withContext Triple(
                        PROCESS_AGREEMENT_RESPONSE_ERROR,
                        null,
                        false
                    )
                } else if (responseGetAgreementData.agreement_show == 1) {

                    return@withContext Triple(
                        PROCESS_AGREEMENT_SHOW_AGREEMENT,
                        responseGetAgreementData,
                        false
                    )
                } else {
                    LoggerImpl.d(
                        Auth.TAG,
                        "[initialize] processAgreement agreement_show > ${responseGetAgreementData.agreement_show}"
                    )

                    return@withContext Triple(
                        PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT,
                        responseGetAgreementData,
                        false
                    )
                }
            }

            // 2. Already saw the agreement version
            LoggerImpl.d(
                Auth.TAG,
                "[initialize] processAgreement agreement isAgreementAgreementVersion is true"
            )

            if (null != responseGetAgreementData) {
                val savedAgreementScheme =
                    Property.INSTANCE.getValue(
                        AuthKeys.AGREEMENT_SCHEME_DATA,
                        ""
                    )

                val serverAgreementScheme =
                    responseGetAgreementData.agreement_scheme

                val agreementUrl =
                    responseGetAgreementData.agreement_url

                // When the saved scheme, the server scheme and the url are all empty, there is
                // nothing worth saving, so needToSave is false.
                if (TextUtils
                    .isEmpty(savedAgreementScheme)
                    && TextUtils
                        .isEmpty(serverAgreementScheme)
                    && TextUtils.isEmpty(agreementUrl)
                ) {

                    return@withContext Triple(
                        PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT,
                        responseGetAgreementData,
                        false
                    )
                }

                return@withContext Triple(
                    PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT,
                    responseGetAgreementData,
                    true
                )
            }

            // A stored version but no response: the step is skipped. ignoreAgreementShowing can
            // save only when a response is present, so the true flag has no effect here.
            return@withContext Triple(
                PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT,
                null,
                true
            )
        }

    /**
     * Turns the single v1 agreement response into one AuthV4Impl.Agreement. It writes the fields
     * into a JSONObject and reads them back with defaults, so a non-numeric version becomes -1 and
     * missing keys such as group_code become empty strings. If the entry passes the show filter,
     * the agreement screen is launched; otherwise the agreement step finishes at once through
     * onAgreementFinish.
     */
    private fun processAgreementShowing(
        responseGetAgreementData: GetAgreement.GetAgreementResponse
    ) {
        LoggerImpl.i(
            Auth.TAG,
            "[processAgreementShowing]"
        )

        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NOTICE_POPUP)

        val agreements = ArrayList<AuthV4Impl.Agreement>()

        val agreementJson = JSONObject()
        try {
            agreementJson.put(
                "show",
                (responseGetAgreementData.agreement_show == 1)
            )
            agreementJson.put(
                "view_mode",
                "require"
            )
            agreementJson.put(
                "type",
                if (responseGetAgreementData.typeTerms)
                    "terms"
                else
                    "sms"
            )
            agreementJson.put(
                "scheme",
                responseGetAgreementData.agreement_scheme
            )
            agreementJson.put(
                "terms_id",
                ""
            )
            agreementJson.put(
                "version",
                responseGetAgreementData.agreement_version.toString()
            )
            agreementJson.put(
                "template",
                ""
            )
            agreementJson.put(
                "url",
                responseGetAgreementData.agreement_url
            )
            agreementJson.put(
                "review_url",
                responseGetAgreementData.agreement_review_url
            )
        } catch (e: Exception) {
            LoggerImpl.e(
                Auth.TAG,
                "[processAgreementShowing] agreementJson put exception: $e"
            )
        }

        try {
            val show = agreementJson.optBoolean("show")
            val viewMode =
                AuthV4Impl.Agreement.ViewMode.getViewMode(agreementJson.optString("view_mode"))
                    ?: AuthV4Impl.Agreement.ViewMode.OPTION
            val type = agreementJson.optString("type")
            // A blank type stops the conversion. The catch below then leaves the list empty, and
            // onAgreementFinish runs instead of the screen.
            if (type.isNullOrBlank()) {
                throw Exception("invalid agreement type: $type")
            }
            val url = agreementJson.optString("url")
            val groupCode = agreementJson.optString("group_code")
            val version = agreementJson.optInt("version", -1)
            val reviewUrl = agreementJson.optString("review_url")
            val scheme = agreementJson.optString("scheme")

            agreements.add(
                AuthV4Impl.Agreement(
                    "",
                    responseGetAgreementData.hive_country,
                    show,
                    viewMode,
                    type,
                    url,
                    groupCode,
                    version,
                    reviewUrl,
                    scheme,
                    null
                )
            )
        } catch (e: Exception) {
            LoggerImpl.e(
                Auth.TAG,
                "[processAgreementShowing] ResponseGetAgreementData agreement data exception: $e"
            )
        }

        if (agreements.isNotEmpty()) {
            val wantToShowList = ArrayList<AuthV4Impl.Agreement>()
            for (agreement in agreements) {
                // An entry is shown when it is flagged show and has a non-blank url, or otherwise
                // when it has a non-blank scheme. For example, show true with a blank url and
                // scheme s is shown, while show false with a url but a blank scheme is dropped.
                if (!agreement.show || agreement.url.isNullOrBlank()) {
                    if (!agreement.scheme.isNullOrBlank()) {
                        // 존재하고 전체 값이 비어있지 않다면 노출
                        wantToShowList.add(agreement)
                    }
                } else {
                    wantToShowList.add(agreement)
                }
            }

            if (wantToShowList.isNotEmpty()) {
                // The agreement screen reports the filtered list once the user has answered.
                HiveUiActivity.launch(HiveActivity.recentActivity, AgreementShowingLifecycle(wantToShowList))
            } else {
                // Nothing to show: the agreement step finishes at once. That notifies
                // HiveLifecycle and runs the continuation installed by showAgreement.
                onAgreementFinish()
            }
        } else {
            onAgreementFinish()
        }
    }

    /**
     * Used when no agreement response arrived. The privacy and log states are set to hold unless
     * each has already reached completed, each change is persisted, and the flow continues through
     * executeModules. Because the privacy state is then hold or already completed, executeModules
     * does not replace a hold with completed.
     */
    private fun processGetAgreementResponseError() {
        LoggerImpl.i(
            Auth.TAG,
            "processGetAgreementResponseError"
        )

        val saved =
            Property.INSTANCE.getValue(AuthKeys.AGREEMENT_PRIVACY_STATE)

        val agreementSavedState =
            Property.INSTANCE.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY)

        if (saved != AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED) {
            LoggerImpl.i(
                Auth.TAG,
                "processGetAgreementResponseError, set agreement privacy : hold"
            )

            Property.INSTANCE.setValue(
                AuthKeys.AGREEMENT_PRIVACY_STATE,
                AuthKeys.AGREEMENT_PRIVACY_VALUE_HOLD
            )

            Property.INSTANCE.writeProperties()
        }

        if (agreementSavedState != AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED) {
            LoggerImpl.i(
                Auth.TAG,
                "processGetAgreementResponseError, set agreement log : hold"
            )

            Property.INSTANCE.setValue(
                AuthKeys.AGREEMENT_LOG_PROPERTY,
                AuthKeys.AGREEMENT_LOG_VALUE_HOLD
            )

            Property.INSTANCE.writeProperties()
        }

        executeModules()
    }

    /**
     * Common end of a shown or skipped screen. HiveLifecycle is told the agreement step is done,
     * and then the continuation chosen by setAfterShowAgreementListener runs with success true.
     */
    private fun onAgreementFinish() {
        HiveLifecycle.onAgreement()

        getInternalAfterAgreementListener()
            ?.onAgreementUIFinish(
                ON_AGREEMENT_UI_FINISH,
                true
            )
    }

    /**
     * Path taken when no screen is needed. When needToSave is set and a response exists, the
     * server version is saved for the current country; a held agreement log is cleared; then the
     * flow continues through executeModules. This path does not call HiveLifecycle.onAgreement,
     * unlike onAgreementFinish.
     */
    private fun ignoreAgreementShowing(
        responseGetAgreementData: GetAgreement.GetAgreementResponse?,
        needToSave: Boolean
    ) {

        LoggerImpl.i(
            Auth.TAG,
            "ignoreAgreementShowing"
        )

        if (needToSave && responseGetAgreementData != null) {
            setAgreementCountryAndVersionInfo(
                ConfigurationImpl.hiveCountry,
                responseGetAgreementData.agreement_version
            )
        }

        val agreementLogState =
            Property.INSTANCE.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY)

        // Only a held log is reset to empty. The sending and completed states are kept as they
        // are.
        if (agreementLogState == AuthKeys.AGREEMENT_LOG_VALUE_HOLD) {
            LoggerImpl.i(
                Auth.TAG,
                "ignoreAgreementShowing, reset agreement log"
            )

            Property.INSTANCE.setValue(
                AuthKeys.AGREEMENT_LOG_PROPERTY,
                ""
            )

            Property.INSTANCE.writeProperties()
        }

        executeModules()
    }

    /**
     * Promotes the privacy state to completed unless it is on hold, so isCheckedAgreement becomes
     * true after a skipped agreement, and then runs the after-agreement continuation. A hold set
     * by processGetAgreementResponseError survives this step.
     */
    private fun executeModules() {
        LoggerImpl.i(
            Auth.TAG,
            "executeModules"
        )

        val agreementPrivacyState =
            Property.INSTANCE.getValue(AuthKeys.AGREEMENT_PRIVACY_STATE)

        if (agreementPrivacyState != AuthKeys.AGREEMENT_PRIVACY_VALUE_HOLD) {
            LoggerImpl.i(
                Auth.TAG,
                "executeModules, set agreement privacy : completed"
            )

            Property.INSTANCE.setValue(
                AuthKeys.AGREEMENT_PRIVACY_STATE,
                AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED
            )

            Property.INSTANCE.writeProperties()
        }

        getInternalAfterAgreementListener()?.onAgreementUIFinish(ON_AGREEMENT_UI_FINISH,
            true)
    }

    /**
     * Installs the continuation for hiveSdkType before it dispatches, because the skip and error
     * paths call that continuation synchronously inside this call. An unknown decision code does
     * nothing, so initialization then never completes.
     */
    suspend fun showAgreement(
        data: Triple<Int, GetAgreement.GetAgreementResponse?, Boolean>,
        hiveSdkType: AuthInitHiveType
    ) {
        LoggerImpl.i(
            Auth.TAG,
            "showAgreement"
        )

        setAfterShowAgreementListener(hiveSdkType)

        when (data.first) {
            PROCESS_AGREEMENT_SHOW_AGREEMENT -> {
                LoggerImpl.i(
                    Auth.TAG,
                    "showAgreement, PROCESS_AGREEMENT_SHOW_AGREEMENT"
                )

                needAgreementShowing(data.second)
            }
            PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT -> {
                LoggerImpl.i(
                    Auth.TAG,
                    "showAgreement, PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT"
                )
                ignoreAgreementShowing(
                    data.second,
                    data.third
                )
            }
            PROCESS_AGREEMENT_RESPONSE_ERROR -> {
                LoggerImpl.i(
                    Auth.TAG,
                    "showAgreement, PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING"
                )
                processGetAgreementResponseError()
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * SDKV4 continues with pgsLoginProc, which picks the login type and finishes initialization.
     * SDKV1 continues with the maintenance check. Both ignore resultCode and isAgreementSuccess.
     */
    private suspend fun setAfterShowAgreementListener(
        hiveSDKType: AuthInitHiveType
    ) {
        when (hiveSDKType) {
            AuthInitHiveType.SDKV4 -> {
                LoggerImpl.i(
                    Auth.TAG,
                    "setAfterShowAgreementListener, SDKV4"
                )
                setInternalAfterAgreementListener(
                    object : AfterAgreementListener {
                        override fun onAgreementUIFinish(
                            resultCode: Int,
                            isAgreementSuccess: Boolean
                        ) {
                            pgsLoginProc()
                        }
                    }
                )
            }
            AuthInitHiveType.SDKV1 -> {
                LoggerImpl.i(
                    Auth.TAG,
                    "setAfterShowAgreementListener, SDKV1"
                )
                setInternalAfterAgreementListener(
                    object : AfterAgreementListener {
                        override fun onAgreementUIFinish(
                            resultCode: Int,
                            isAgreementSuccess: Boolean
                        ) {
                            checkMaintenancePopupAndFinishInitialize()
                        }
                    }
                )
            }
        }
    }

    /**
     * Handles the answers from the agreement screen, and only when the list has exactly one entry.
     * A non-empty agreement parameter stores the version, scheme, agreed privacy state and
     * agreed-ever flag and may update push consent; an agreement_ex parameter stores the sms state
     * instead. Any other list, including null or empty, records nothing, and onAgreementFinish
     * runs at the end in every case.
     */
    fun onAgreementUiResult(agreementList: ArrayList<AuthV4Impl.Agreement>?) {
        if (agreementList != null && agreementList.size == 1) {

            val agreement: AuthV4Impl.Agreement? = agreementList[0]

            if (null != agreement) {
                val parameter = agreement.parameter
                var keyType: String? = null

                if (null != parameter) {
                    // When both parameters are present, agreement wins over agreement_ex.
                    keyType = if (!TextUtils.isEmpty(parameter["agreement"])) {
                        "agreement"
                    } else if (!TextUtils.isEmpty(parameter["agreement_ex"])) {
                        "agreement_ex"
                    } else {
                        null
                    }
                }

                // These values are persisted before push consent is parsed, so a decode failure
                // below does not lose the agreement record.
                if (TextUtils.equals("agreement", keyType)) {
                    Property.INSTANCE.setValue(
                        AuthKeys.AGREEMENT_VERSION,
                        agreement.version.toString()
                    )
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_SCHEME_DATA, agreement.scheme)

                    Property.INSTANCE.setValue(
                        AuthKeys.AGREEMENT_PRIVACY_STATE,
                        AuthKeys.AGREEMENT_PRIVACY_VALUE_AGREE
                    )

                    Property.INSTANCE.setValue(
                        AuthKeys.AGREEMENT_AGREED_EVER,
                        "true"
                    )

                    Property.INSTANCE.writeProperties()

                    if (null != parameter) {
                        val parameterValue = parameter[keyType]

                        if (null != parameterValue) {
                            // The agreement value is decoded with StringUtil.toBase64Decode and
                            // parsed as JSON. When its item object has a push key, push and
                            // night_push (each false if absent) go to PushImpl. Decode or parse
                            // failures are swallowed and push consent stays unchanged.
                            val decodedData: ByteArray? = StringUtil.toBase64Decode(
                                parameterValue.toByteArray(charset = Charsets.UTF_8)
                            )

                            if (null != decodedData) {
                                try {
                                    val json = JSONObject(decodedData.toString(charset = Charsets.UTF_8))

                                    val item = json.optJSONObject("item")

                                    if (null != item) {
                                        val keyPush = "push"
                                        if (item.has(keyPush)) {

                                            val push =
                                                java.lang.Boolean.TRUE == item.optBoolean(
                                                    "push",
                                                    false
                                                )
                                            val nightPush =
                                                java.lang.Boolean.TRUE == item.optBoolean(
                                                    "night_push",
                                                    false
                                                )

                                            PushImpl.onAgreement(
                                                true, Push.RemotePush(push,
                                                    nightPush)
                                            )
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    /* empty */
                                }
                            }
                        }
                    }

                } else if (TextUtils.equals("agreement_ex", keyType) && null != parameter) {
                    val parameterValue = parameter[keyType]

                    var smsJsonObject: JSONObject? = null

                    try {
                        // The agreement_ex value is URL-decoded, then decoded with Android Base64
                        // (CRLF flag) and parsed as JSON. Any failure leaves smsJsonObject null,
                        // which stores the state null below.
                        val decodedData = URLDecoder.decode(
                            parameterValue, "UTF-8"
                        )

                        val result = Base64.decode(decodedData, Base64.CRLF)

                        smsJsonObject = JSONObject(result.toString(charset = Charsets.UTF_8))
                    } catch (ignore: java.lang.Exception) {
                        /* empty */
                    }

                    if (null != smsJsonObject) {
                        // A missing sms key reads as 0 through optInt, so it is stored as 0. Only
                        // other numbers, such as 2, store the string null.
                        val sms = smsJsonObject.optInt("sms")

                        Property.INSTANCE.setValue(
                            AuthKeys.AGREEMENT_EX_STATE,
                            if (sms == 1) "1"
                            else if (sms == 0) "0"
                            else "null"
                        )

                        // The agreement url, not its scheme, is kept as the ex scheme data.
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA, agreement.url)
                    } else {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_STATE, "null")
                    }

                    Property.INSTANCE.setValue(
                        AuthKeys.AGREEMENT_AGREED_EVER,
                        "true"
                    )
                    Property.INSTANCE.writeProperties()
                }
            }
        }
        onAgreementFinish()
    }

    fun requestUserPermissions(
        alertMsgList: List<String>, listener: PlatformHelper.RequestUserPermissionsListener
    ) {
        PlatformHelperImpl.requestUserPermissions(alertMsgList, listener)
    }

    /**
     * A null list leaves the configured Facebook permission list unchanged.
     */
    fun setFacebookPermission(permission: List<String>?) {
        permission?.let { com.galvivo.core.Configuration.setFacebookPermissionList(it) }
    }

    @Deprecated(message = "4.16.2, GCPSDK4-906")
    fun setPermissionViewState(isOn: Boolean) {
        ConfigurationImpl.setHivePermissionViewOn(isOn)
    }

    @Deprecated(message = "4.16.2, GCPSDK4-906")
    fun setEnableRequestStoragePermission() {
        LoggerImpl.i(
            Auth.TAG,
            "AuthImpl setEnableRequestStoragePermission"
        )
        CheckPermission.setEnableRequestStoragePermission()
    }

    /**
     * Wraps the listener only to log the result under the public caller's name, then passes the
     * result through unchanged.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    @Deprecated(message = "kotlin version")
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        val callMethodName = LoggerImpl.getCallMethodName(2)
        PermissionImpl.requestPermissionViewData(object : Permission.PermissionViewDataListener {
            override fun onPermissionViewData(permissionViewData: ResultAPI, data: Permission.PermissionViewData?) {
                LoggerImpl.apiCallbackLog(
                    Auth.TAG,
                    callMethodName,
                    permissionViewData.toString()
                )
                listener.onPermissionViewData(permissionViewData, data)
            }
        })
    }

    /**
     * Checks run in a fixed order, and each failure reports through onLoginFinish without changing
     * state: null listener (no callback at all), not initialized (-7), login already running (-3),
     * null loginType (-1). After that isLoginInProgress is set and the type decides between guest
     * and account login. GUEST is refused when a guest vid is already stored, and AUTO needs a
     * stored guest or account session.
     */
    override fun login(
        loginType: LoginType?, listener: AuthLoginListener?
    ) {
        val callMethodName =
            LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(
                Auth.TAG,
                "[Login] AuthLoginListener is null"
            )

            return
        }

        if (isInitialize.not()) {

            LoggerImpl.w(
                Auth.TAG,
                "[Login] need initialize first"
            )

            onLoginFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthNotInitialized,
                    "[Login] need initialize first"
                ),
                loginType,
                null,
                null,
                callMethodName,
                listener
            )

            return
        }

        if (isLoginInProgress) {
            LoggerImpl.w(
                Auth.TAG,
                "[Login] login is already in progress"
            )

            onLoginFinish(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthInProgressLoginLogout,
                    "[Login] login is already in progress"
                ),
                loginType,
                null,
                null,
                callMethodName,
                listener
            )

            return
        }

        if (loginType == null) {
            LoggerImpl.w(
                Auth.TAG,
                "[Login] invalid loginType param (null)"
            )

            onLoginFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthInvalidParamLoginType,
                    "[Login] invalid loginType param (null)"
                ),
                loginType,
                null,
                null,
                callMethodName,
                listener
            )

            return
        }

        // Set before dispatching. Each refusing branch below clears it again, and the guest and
        // account paths clear it when they finish.
        isLoginInProgress = true

        val guestVid =
            Property.INSTANCE.getValue(
                AuthKeys.GUEST_VID
            )
        val guestSession =
            Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        val accountSession =
            Property.INSTANCE.getValue(
                AuthKeys.ACCOUNT_SESSION_KEY
            )

        when (loginType) {
            LoginType.GUEST -> {
                if (guestVid.isNullOrBlank().not()) {
                    val error =
                        "[Login] invalid loginType param (GUEST). " +
                                "Guest vid is exist. Please use the AUTO or ACCOUNT " +
                                "login type."

                    LoggerImpl.w(
                        Auth.TAG,
                        error
                    )

                    isLoginInProgress = false

                    onLoginFinish(
                        ResultAPI(
                            -1,
                            ResultAPI.Code.AuthInvalidParamVID,
                            error
                        ),
                        loginType,
                        null,
                        null,
                        callMethodName,
                        listener
                    )

                    return
                }

                internalGuestLogin(
                    callMethodName,
                    listener
                )
            }
            LoginType.ACCOUNT -> {
                internalAccountLogin(
                    callMethodName,
                    listener
                )
            }
            LoginType.AUTO -> {
                // For example, a blank guest session with a stored account session and no guest
                // vid leads to account login, while a stored guest session together with a guest
                // vid leads to guest login.
                if (guestSession.isNullOrBlank()
                        .not() || accountSession.isNullOrBlank().not()
                ) {
                    if (guestVid.isNullOrBlank()
                            .not()
                    ) {
                        internalGuestLogin(
                            callMethodName,
                            listener
                        )
                    } else {
                        internalAccountLogin(
                            callMethodName,
                            listener
                        )
                    }
                } else {
                    val error =
                        "[Login] invalid loginType param (AUTO). not found session key. " +
                                "Please use the GUEST or ACCOUNT login type."

                    LoggerImpl.w(
                        Auth.TAG,
                        error
                    )

                    isLoginInProgress = false

                    onLoginFinish(
                        ResultAPI(
                            -1,
                            ResultAPI.Code.AuthInvalidParamSessionKey,
                            error
                        ),
                        loginType,
                        null,
                        null,
                        callMethodName,
                        listener
                    )

                    return
                }
            }
            else -> {
                // Catches every other LoginType, such as SELECT, which login does not accept.
                val error =
                    "[Login] invalid loginType param $loginType"

                LoggerImpl.w(
                    Auth.TAG,
                    error
                )
                isLoginInProgress = false

                onLoginFinish(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.AuthInvalidParamLoginType,
                        error
                    ),
                    loginType,
                    null,
                    null,
                    callMethodName,
                    listener
                )

                return
            }
        }

    }

    /**
     * Every call ends with CommonNotSupported, so an ACCOUNT login, and an AUTO login with no
     * guest vid, both fail at this point.
     */
    private fun internalAccountLogin(
        callMethodName: String,
        listener: AuthLoginListener
    ) {

        LoggerImpl.i(
            Auth.TAG,
            "[Login] [internalAccountLogin]"
        )

        val intent = Intent()

        val lastAccountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

        // 최근 이용한 계정 없을 때
        if (SocialHiveImpl.authDialogClear.not() &&
            (lastAccountSession.isNullOrBlank() || lastAccountSession.isBlank())) {
            intent.putExtra(
                "hive_ui_clear_background",
                true
            )
        }

        // The v1 account login screen (InternalAccountLoginLifecycle) is out of the build (README).
        isLoginInProgress = false
        onLoginFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.CommonNotSupported, "[Login] [internalAccountLogin] not supported"), LoginType.ACCOUNT, null, null, callMethodName, listener)
    }

    /**
     * Sends a guest login with a freshly generated code challenge and maps the answer. Success
     * signs in a guest account built from the returned vid and the device id. errno 10 clears the
     * stored guest data and reports an invalid session (-9), errno 2000 opens the blacklist
     * dialog, other server failures report -8, and transport failures report -5.
     */
    private fun internalGuestLogin(
        callMethodName: String,
        listener: AuthLoginListener
    ) {

        LoggerImpl.i(
            Auth.TAG,
            "[Login] [internalGuestLogin]"
        )

        val codeVerifier = Crypto.generateCodeVerifier()
        val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

        AuthNetwork.LoginCenter.guestLogin(codeChallenge).request {
            // The outer result decides between a transport failure and a server answer;
            // response.isSuccess then decides whether the server accepted the login.
            if (it.response.result.isSuccess) {
                val did = HiveLifecycle.getDid()

                if (it.response.isSuccess) {
                    // The success result is delivered from an IO coroutine; onLoginFinish posts
                    // the listener call back to the main looper.
                    CoroutineScope(Dispatchers.IO).launch {
                        val account = Account(it.response.guestVid, null, did, null)

                        loginType = LoginType.GUEST

                        setCurrentAccount(account)

                        isLoginInProgress = false

                        onLoginFinish(
                            ResultAPI(),
                            LoginType.GUEST,
                            account,
                            null,
                            callMethodName,
                            listener
                        )
                    }

                } else if (it.response.errno == 10) {

                    // Delete session & set does not exist
                    Property.INSTANCE.setValue(
                        AuthKeys.GUEST_VID,
                        ""
                    )
                    Property.INSTANCE.setValue(
                        AuthKeys.GUEST_VID_TYPE,
                        ""
                    )
                    Property.INSTANCE.setValue(
                        AuthKeys.GUEST_SESSION_KEY,
                        ""
                    )
                    Property.INSTANCE.writeProperties()

                    LoggerImpl.w(
                        Auth.TAG,
                        "[Login] [internalGuestLogin] invalid session"
                    )

                    // The stored guest data is gone, so the recorded type becomes ACCOUNT and the
                    // rejected vid becomes the current account, while the callback still reports
                    // GUEST with the error.
                    loginType = LoginType.ACCOUNT

                    setCurrentAccount(Account(it.response.guestVid, null, did, null))

                    isLoginInProgress = false

                    onLoginFinish(
                        ResultAPI(
                            -9,
                            ResultAPI.Code.AuthInvalidGuestSession,
                            "[Login] [internalGuestLogin] invalid session"
                        ),
                        LoginType.GUEST,
                        currentAccount,
                        null,
                        callMethodName,
                        listener
                    )
                } else if (it.response.errno == 2000) {
                    // Blacklist의 경우
                    val errorMessage =
                        "[Login] [internalGuestLogin] black list user : " +
                                it.response.block_message

                    LoggerImpl.w(
                        Auth.TAG,
                        errorMessage
                    )

                    // block_action 1 maps to EXIT; 2 and every other value map to DONE.
                    val actionType = when (it.response.block_action) {
                        1 -> MaintenanceDialog.MaintenanceActionType.EXIT
                        2 -> MaintenanceDialog.MaintenanceActionType.DONE
                        else -> MaintenanceDialog.MaintenanceActionType.DONE
                    }

                    val model = MaintenanceDialog.MaintenanceModel(
                        it.response.block_title,
                        it.response.block_message,
                        it.response.block_html_message,
                        it.response.block_button,
                        actionType,
                        "",
                        -1,
                        it.response.block_customerButton,
                        it.response.block_customerLink,
                        null,
                        null,
                        null,
                        MaintenanceDialog.MaintenanceDialogType.BLACKLIST
                    )

                    HiveUiActivity.launch(HiveActivity.recentActivity, InternalGuestLoginLifecycle(model, it, did, errorMessage, callMethodName, listener))
                } else {

                    LoggerImpl.w(
                        Auth.TAG,
                        "[Login] [internalGuestLogin] guest login developer error."
                    )

                    isLoginInProgress = false

                    onLoginFinish(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthServerResponseNotSuccessful,
                            "[Login] [internalGuestLogin] guest login developer error."
                        ),
                        LoginType.GUEST,
                        null,
                        null,
                        callMethodName,
                        listener
                    )
                }
            } else {

                LoggerImpl.w(
                    Auth.TAG,
                    "[Login] [internalGuestLogin] network error."
                )

                isLoginInProgress = false

                onLoginFinish(
                    ResultAPI(
                        -5,
                        ResultAPI.Code.AuthNetworkErrorGuestLogin,
                        "[Login] [internalGuestLogin] network error."
                    ),
                    LoginType.GUEST,
                    null,
                    null,
                    callMethodName,
                    listener
                )
            }
        }
    }

    /**
     * Validates the request and forwards it to requestUpdate. The order is: null listener (no
     * callback), not initialized (-7), login running (-3), no selection URL (-1), blank vid (-1).
     * It does not set isLoginInProgress, and requestUpdate also requires loginType SELECT, which
     * only a successful showLoginSelection sets in this object.
     */
    fun bindLogin(
        selectedVid: String,
        listener: AuthLoginListener?
    ) {
        val callMethodName =
            LoggerImpl.getCallMethodName(2)

        if (listener == null) {

            LoggerImpl.e(
                Auth.TAG,
                "[$callMethodName] AuthLoginListener is null"
            )

            return
        }

        if (isInitialize.not()) {
            val message =
                "[$callMethodName] need initialize first"

            LoggerImpl.w(
                Auth.TAG,
                message
            )

            onLoginFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthNotInitialized,
                    message
                ),
                LoginType.ACCOUNT,
                null,
                null,
                callMethodName,
                listener
            )

            return
        }

        if (isLoginInProgress) {
            val message =
                "[$callMethodName] login is already in progress"

            LoggerImpl.w(
                Auth.TAG,
                message
            )

            onLoginFinish(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthInProgressLoginLogout,
                    message
                ),
                LoginType.ACCOUNT,
                null, null,
                callMethodName,
                listener
            )

            return
        }

        if (recentSelectAccountUrl.isNullOrBlank()) {
            val message =
                "[$callMethodName] select web url is empty. Please try login first"

            LoggerImpl.w(
                Auth.TAG,
                message
            )

            onLoginFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthInvalidSelectedAccountURL,
                    message
                ),
                LoginType.ACCOUNT,
                null,
                null,
                callMethodName,
                listener
            )

            return
        }

        if (selectedVid.isBlank()) {
            val message =
                "[$callMethodName] selected vid is empty or null."

            LoggerImpl.w(
                Auth.TAG,
                message
            )

            onLoginFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthInvalidSelectedVID,
                    message
                ),
                LoginType.ACCOUNT,
                null,
                null,
                callMethodName,
                listener
            )

            return
        }

        requestUpdate(
            selectedVid,
            listener,
            callMethodName
        )
    }

    /**
     * Confirms the stored sessions before a selection login. It needs a non-blank selection URL,
     * non-null vid maps, and all four stored values (guest vid and session, uid and uid session),
     * and then fetches the profile. A null profile reports -9; any other answer sets loginType to
     * SELECT and reports the current account.
     */
    fun showLoginSelection(
        currentVidData: Map<String, Any>?,
        usedVidData: Map<String, Any>?,
        listener: AuthLoginListener?
    ) {
        val callMethodName =
            LoggerImpl.getCallMethodName(2)

        if (listener == null) {

            LoggerImpl.e(
                Auth.TAG,
                "[selectLogin] AuthLoginListener is null"
            )

            return
        }

        if (isInitialize.not()) {

            LoggerImpl.w(
                Auth.TAG,
                "[selectLogin] need initialize first"
            )

            onLoginFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthNotInitialized,
                    "[selectLogin] need initialize first"
                ),
                LoginType.ACCOUNT,
                null, null,
                callMethodName,
                listener
            )

            return
        }

        if (isLoginInProgress) {

            LoggerImpl.w(
                Auth.TAG,
                "[selectLogin] login is already in progress"
            )

            onLoginFinish(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthInProgressLoginLogout,
                    "[selectLogin] login is already in progress"
                ),
                LoginType.ACCOUNT,
                null, null,
                callMethodName,
                listener
            )

            return
        }

        if (recentSelectAccountUrl.isNullOrBlank()) {

            LoggerImpl.w(
                Auth.TAG,
                "[selectLogin] select web url is empty. Please try login first"
            )

            onLoginFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthInvalidSelectedAccountURL,
                    "[selectLogin] select web url is empty. Please try login first"
                ),
                LoginType.ACCOUNT,
                null, null,
                callMethodName,
                listener
            )

            return
        }

        if (currentVidData == null || usedVidData == null) {

            LoggerImpl.w(
                Auth.TAG,
                "[selectLogin] invalid vid data (null)"
            )

            onLoginFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthInvalidParamVID,
                    "[selectLogin] invalid vid data (null)"
                ),
                LoginType.ACCOUNT,
                null, null,
                callMethodName,
                listener
            )

            return
        }

        val guestVid =
            Property.INSTANCE.getValue(AuthKeys.GUEST_VID)

        val guestSessionKey =
            Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

        val uid =
            Property.INSTANCE.getValue(SocialKeys.UID)

        val uidSession =
            Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN)

        if (guestVid.isNullOrBlank() ||
            guestSessionKey.isNullOrBlank() ||
            uid.isNullOrBlank() ||
            uidSession.isNullOrBlank()
        ) {

            LoggerImpl.w(
                Auth.TAG,
                "[selectLogin] invalid account session"
            )

            onLoginFinish(
                ResultAPI(
                    -9,
                    ResultAPI.Code.AuthInvalidAccountSession,
                    "[selectLogin] invalid account session"
                ),
                LoginType.ACCOUNT,
                null, null,
                callMethodName,
                listener
            )

            return
        }

        isLoginInProgress = true

        SocialHiveImpl.getMyProfile(object : SocialHive.ProfileListener {
            override fun onProfile(result: ResultAPI, data: ArrayList<SocialHive.ProfileHive>?) {
                // Cleared before the data is inspected, so both outcomes leave login free.
                isLoginInProgress = false

                if (data == null) {
                    LoggerImpl.w(
                        Auth.TAG,
                        "[selectLogin] invalid account session"
                    )

                    onLoginFinish(
                        ResultAPI(
                            -9,
                            ResultAPI.Code.AuthInvalidAccountSession,
                            "[selectLogin] invalid account session"
                        ),
                        LoginType.ACCOUNT,
                        null, null,
                        callMethodName,
                        listener
                    )

                    return
                }

                // SELECT is the precondition that requestUpdate checks, so bindLogin can only
                // succeed after this point.
                loginType = LoginType.SELECT

                onLoginFinish(
                    ResultAPI(),
                    LoginType.SELECT,
                    currentAccount,
                    null,
                    callMethodName,
                    listener
                )
            }

        })
    }

    /**
     * Sends the chosen vid with a fresh code challenge, and refuses with -9 unless loginType is
     * SELECT. On success the type switches to ACCOUNT and currentAccount is reported unchanged.
     * errno 2000 opens the blacklist dialog. Other server or network failures drop loginType to
     * AUTO, so a retry needs showLoginSelection again, and report -8 or -5.
     */
    fun requestUpdate(
        select: String, listener: AuthLoginListener?, fApiName: String
    ) {
        if (listener == null) {

            LoggerImpl.e(
                Auth.TAG,
                "[$fApiName] AuthLoginListener is null"
            )

            return
        }

        if (loginType != LoginType.SELECT) {
            val error =
                "[$fApiName] LoginType is not SELECT. current is $loginType"

            LoggerImpl.w(
                Auth.TAG, error
            )

            onLoginFinish(
                ResultAPI(
                    -9,
                    ResultAPI.Code.AuthInvalidParamLoginType,
                    error
                ),
                LoginType.ACCOUNT,
                null, null,
                fApiName,
                listener
            )

            return
        }
        val codeVerifier = Crypto.generateCodeVerifier()
        val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

        AuthNetwork.LoginCenter.update(select, codeChallenge).request {
            if (it.response.result.isSuccess) {
                val did = HiveLifecycle.getDid()

                // This uid is read only to be passed to the blacklist lifecycle below.
                val uid = Property.INSTANCE.getValue(SocialKeys.UID, "uid")

                if (it.response.isSuccess) {
                    CoroutineScope(Dispatchers.IO).launch {
                        loginType = LoginType.ACCOUNT
                        isLoginInProgress = false

                        onLoginFinish(
                            ResultAPI(),
                            LoginType.ACCOUNT,
                            currentAccount,
                            null,
                            fApiName,
                            listener
                        )
                    }

                } else if (it.response.errno == 2000) {
                    // Blacklist의 경우
                    val errorMessage =
                        "[Login] [selectLogin] black list user : " +
                                it.response.block_message

                    LoggerImpl.w(
                        Auth.TAG,
                        errorMessage
                    )

                    val actionType = when (it.response.block_action) {
                        1 -> MaintenanceDialog.MaintenanceActionType.EXIT
                        2 -> MaintenanceDialog.MaintenanceActionType.DONE
                        else -> MaintenanceDialog.MaintenanceActionType.DONE
                    }

                    val model = MaintenanceDialog.MaintenanceModel(
                        it.response.block_title,
                        it.response.block_message,
                        it.response.block_html_message,
                        it.response.block_button,
                        actionType,
                        "",
                        -1,
                        it.response.block_customerButton,
                        it.response.block_customerLink,
                        null,
                        null,
                        null,
                        MaintenanceDialog.MaintenanceDialogType.BLACKLIST
                    )

                    HiveUiActivity.launch(HiveActivity.recentActivity, BlacklistLifecycle(model, it, uid, did, errorMessage, fApiName, listener))
                } else {
                    LoggerImpl.i(
                        Auth.TAG,
                        "[selectLogin] UpdateUser error."
                    )

                    loginType = LoginType.AUTO
                    isLoginInProgress = false

                    onLoginFinish(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthServerResponseNotSuccessful,
                            "[selectLogin] UpdateUser error."
                        ),
                        LoginType.ACCOUNT,
                        null, null,
                        fApiName,
                        listener
                    )
                }
            } else {
                val error =
                    "[selectLogin] UpdateUser network error : ${it.response.result}"

                LoggerImpl.i(
                    Auth.TAG,
                    error
                )

                loginType = LoginType.AUTO
                isLoginInProgress = false

                onLoginFinish(
                    ResultAPI(
                        -5,
                        ResultAPI.Code.AuthNetworkErrorRequestUpdate,
                        error
                    ),
                    LoginType.ACCOUNT,
                    null, null,
                    fApiName,
                    listener
                )
            }
        }
    }

    /**
     * Opens the terms screen for url, with an empty url when none is given. Not initialized
     * reports -7 with an API log; a call while isInProgressTerms is set gets -3 AuthCanceled at
     * once and without the log. The flag is set before the screen is launched.
     */
    fun showTerms(
        url: String?,
        listener: AuthShowTermsListener?
    ) {
        val callMethodName =
            LoggerImpl.getCallMethodName(2)

        if (listener == null) {

            LoggerImpl.e(
                Auth.TAG,
                "[showTerms] AuthShowTermsListener is null"
            )

            return
        }

        if (isInitialize.not()) {

            LoggerImpl.w(
                Auth.TAG,
                "[showTerms] need initialize first"
            )

            val result = ResultAPI(
                -7,
                ResultAPI.Code.AuthNotInitialized,
                "[showTerms] need initialize first"
            )

            LoggerImpl.apiCallbackLog(
                Auth.TAG,
                callMethodName,
                result.toString()
            )

            listener.onAuthShowTerms(result)

            return
        }

        if (isInProgressTerms) {

            LoggerImpl.w(
                Auth.TAG,
                "[showTerms] is in progress."
            )

            listener.onAuthShowTerms(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthCanceled,
                    "[showTerms] is in progress."
                )
            )

            return
        }

        isInProgressTerms = true

        val reviewUrl =
            if (url.isNullOrEmpty()) {
                ""
            } else {
                url
            }

        LoggerImpl.d(
            Auth.TAG,
            "[showTerms] reviewUrl: $reviewUrl"
        )

        HiveUiActivity.launch(HiveActivity.recentActivity, ShowTermsActivityLifecycle(reviewUrl, listener, callMethodName))
    }

    /**
     * Uses the stored review url. A missing value becomes an empty url in the overload above.
     */
    fun showTerms(
        listener: AuthShowTermsListener?
    ) {
        showTerms(
            Property.INSTANCE.getValue(
                AuthKeys.AGREEMENT_REVIEW_URL
            ),
            listener
        )
    }

    /**
     * Only the null-listener and initialize checks apply. After them the confirmation screen is
     * launched, with the listener and caller name passed to its lifecycle object.
     */
    fun showAdultConfirm(listener: AuthAdultConfirmListener?) {
        val callMethodName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(
                Auth.TAG,
                "[showAdultConfirm] AuthAdultConfirmListener is null"
            )

            return
        }

        if (isInitialize.not()) {
            LoggerImpl.w(
                Auth.TAG,
                "[showAdultConfirm] need initialize first"
            )

            val result = ResultAPI(
                -7,
                ResultAPI.Code.AuthNotInitialized,
                "[showAdultConfirm] need initialize first"
            )

            LoggerImpl.apiCallbackLog(
                Auth.TAG,
                callMethodName,
                result.toString()
            )

            listener.onAuthAdultConfirm(result)

            return
        }

        HiveUiActivity.launch(HiveActivity.recentActivity, AdultConfirmLifecycle(callMethodName, listener))
    }

    /**
     * Runs logout with a listener that ignores the result. reset therefore gives no feedback,
     * including when logout refuses because the object is not initialized or a login is running.
     */
    fun reset() {
        LoggerImpl.e(
            Auth.TAG,
            "reset"
        )

        logout(
            object : AuthLogoutListener {
                override fun onAuthLogout(result: ResultAPI) {
                    return
                }
            }
        )
    }

    /**
     * Checks for a null listener, not initialized (-7), login running (-3) and emergency mode
     * (-2), then asks the server. On success the stored guest and account data and the auth token
     * are cleared, but the social uid and session values are kept. A server error (-8) or a
     * network failure (-5) keeps all local data.
     */
    fun signOut(listener: AuthLogoutListener?) {
        LoggerImpl.i(
            Auth.TAG,
            "[signOut]"
        )

        val callMethodName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(
                Auth.TAG,
                "[signOut] AuthLogoutListener is null"
            )

            return
        }

        if (isInitialize.not()) {

            LoggerImpl.w(
                Auth.TAG,
                "[signOut] need initialize first"
            )

            onLogoutFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthNotInitialized,
                    "[signOut] need initialize first"
                ),
                callMethodName,
                listener
            )

            return
        }

        if (isLoginInProgress) {

            LoggerImpl.w(
                Auth.TAG,
                "[signOut] login is already in progress"
            )

            onLogoutFinish(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthInProgressLoginLogout,
                    "[signOut] login is already in progress"
                ),
                callMethodName,
                listener
            )

            return
        }

        if (isEmergencyMode) {

            LoggerImpl.w(
                Auth.TAG,
                "[signOut] Not supported in emergencyMode"
            )

            onLogoutFinish(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthInvalidUser,
                    "[signOut] Not supported in emergencyMode"
                ),
                callMethodName,
                listener
            )

            return
        }

        AuthNetwork.LoginCenter.signOut().request {
            if (it.response.result.isSuccess) {
                if (it.response.isSuccess) {
                    // Read before clearing, because the writes below erase what shows that an
                    // account was signed in.
                    val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
                    val isSignOutBySign = accountSession.isNullOrBlank().not()

                    // 로컬데이터 초기화하고 로그아웃 콜백을 던진다.
                    Property.INSTANCE.setValue(
                        AuthKeys.GUEST_VID,
                        ""
                    )
                    Property.INSTANCE.setValue(
                        AuthKeys.GUEST_VID_TYPE,
                        ""
                    )
                    Property.INSTANCE.setValue(
                        AuthKeys.GUEST_SESSION_KEY,
                        ""
                    )
                    Property.INSTANCE.setValue(
                        AuthKeys.ACCOUNT_VID,
                        ""
                    )
                    Property.INSTANCE.setValue(
                        AuthKeys.ACCOUNT_VID_TYPE,
                        ""
                    )
                    Property.INSTANCE.setValue(
                        AuthKeys.ACCOUNT_SESSION_KEY,
                        ""
                    )
                    Property.INSTANCE.writeProperties()

                    AuthAccount.removeToken()

                    // For example, a uid together with a stored account session opens the sign-out
                    // screen. A guest-only user is cleared at once and loginType becomes GUEST.
                    if (currentAccount?.uid.isNullOrBlank().not() && isSignOutBySign) {
                        HiveUiActivity.launch(HiveActivity.recentActivity, SignOutActivityLifecycle(callMethodName, listener))
                    } else {
                        setCurrentAccount(null)
                        loginType = if (isSignOutBySign) LoginType.ACCOUNT else LoginType.GUEST
                        onLogoutFinish(
                            ResultAPI(
                                0,
                                ResultAPI.Code.Success,
                                "[signOut] success"
                            ),
                            callMethodName,
                            listener
                        )
                    }
                } else {

                    onLogoutFinish(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthNetworkErrorLoginCenterSignOut,
                            "(errno: ${it.response.errno}, error: ${it.response.error})"
                        ),
                        callMethodName,
                        listener
                    )
                }
            } else {

                onLogoutFinish(
                    ResultAPI(
                        -5,
                        ResultAPI.Code.AuthNetworkErrorLoginCenterSignOut,
                        "(errno: null, error: Network error)"
                    ),
                    callMethodName,
                    listener
                )
            }
        }
    }

    /**
     * The notice request and all result handling, including whether a popup is shown, go to
     * CheckMaintenanceCallback.
     */
    fun checkMaintenance(
        isShow: Boolean,
        authMaintenanceListener: AuthMaintenanceListener
    ) {
        LoggerImpl.i(
            Auth.TAG,
            "checkMaintenance"
        )
        val callMethodName = LoggerImpl.getCallMethodName(2)

        AuthNetwork.ActiveUser.getNotice(CheckMaintenanceCallback(isShow, callMethodName, authMaintenanceListener))
    }

    /**
     * SDKV1 end of initialization. With the notice popup enabled, success depends on the result of
     * the maintenance check; otherwise success is reported at once. The device id is read before
     * the check starts.
     */
    fun checkMaintenancePopupAndFinishInitialize() {
        LoggerImpl.i(
            Auth.TAG,
            "checkMaintenancePopupAndFinishInitialize, showNoticePopup : $showsNoticePopup"
        )

        val initResult = AuthInitResult(HiveLifecycle.getDid())

        if (showsNoticePopup) {
            checkMaintenance(true, object : AuthMaintenanceListener {
                override fun onAuthMaintenance(result: ResultAPI, maintenanceInfo: AuthMaintenanceInfo?) {
                    if (result.isSuccess) {
                        onInitializeSuccess(initResult, true)
                    } else {
                        onInitializeFail(result)
                    }
                }
            })
        } else {
            onInitializeSuccess(initResult, true)
        }
    }

    /**
     * After a successful login, logs agreement for the vid once per country. It is skipped when
     * agreement_show was 0, when no scheme is stored, or when the vid is already in the stored
     * list. The vid is recorded only after the server confirms, so a failed request is tried again
     * on a later login.
     */
    private fun sendAgreementLogWithVid(vid: String) {
        LoggerImpl.i(
            Auth.TAG,
            "sendAgreementLogWithVid"
        )

        if (agreementShowValue == 0
            || Property.INSTANCE.getValue(AuthKeys.AGREEMENT_SCHEME_DATA) == null
        ) {
            LoggerImpl.i(
                Auth.TAG,
                "sendAgreementLogWithVid, not need to process"
            )

            return
        }

        if (isNeedToSendLogWithVid(vid)) {
            // Stored in the shared field before the request starts, and read back in the callback
            // to record the vid.
            currentLoginVid = vid
            AuthNetwork.ActiveUser.agreement().request {

                if (it.response.isSuccess) {
                    setAgreementVidInfo(currentLoginVid)
                } else {
                    LoggerImpl.w(
                        Auth.TAG,
                        "[Agreement] request failed : ${it.response.result}"
                    )
                }

                currentLoginVid = ""
            }
        } else {
            LoggerImpl.i(
                Auth.TAG,
                "sendAgreementLogWithVid, not need to process with vid"
            )
        }
    }

    /**
     * True only when the privacy state is completed. The agreed value written by
     * onAgreementUiResult, or a hold, returns false.
     */
    fun isCheckedAgreement(): Boolean {
        LoggerImpl.d(
            Auth.TAG,
            "isCheckedAgreement"
        )

        val savedState = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_PRIVACY_STATE)
        if (savedState != null && savedState == AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED) {
            LoggerImpl.d(
                Auth.TAG,
                "user already saw agreement (agreementSavedState)"
            )

            return true
        }

        return false
    }

    /**
     * Maintains the per-country map {COUNTRY: {version, vid[]}} under an upper-cased key. An
     * existing entry changes only for a higher version, which also empties its vid list so each
     * vid is logged again. For example, KR version 3 with vid [a] and a new version 4 gives
     * version 4 with vid []; version 3 leaves the entry unchanged. A missing entry or map is
     * created with an empty list. countryCode must not be null.
     */
    private fun setAgreementCountryAndVersionInfo(
        countryCode: String?, agreementVersion: Int
    ) {
        LoggerImpl.d(
            Auth.TAG,
            "setAgreementCountryAndVersionInfo"
        )

        val agreementListFromProperty =
            Property.INSTANCE.getValue(
                AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID
            )

        val currentCountry = countryCode!!.uppercase(Locale.ROOT)

        if (agreementListFromProperty != null) {
            try {
                val agreementJsonObject =
                    JSONObject(agreementListFromProperty)

                val locationAgreementObject =
                    agreementJsonObject.optJSONObject(currentCountry)

                if (locationAgreementObject != null) {
                    val oldVersion = locationAgreementObject.getInt("version")
                    val versionUpdateResult =
                        (agreementVersion > oldVersion)

                    if (versionUpdateResult) {
                        locationAgreementObject.remove("version")
                        locationAgreementObject.put("version", agreementVersion)
                        if (locationAgreementObject.has(
                                "vid"
                            )
                        ) {
                            locationAgreementObject.remove(
                                "vid"
                            )
                        }
                        locationAgreementObject.put(
                            "vid",
                            JSONArray()
                        )

                        Property.INSTANCE.setValue(
                            AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID,
                            agreementJsonObject.toString()
                        )
                        Property.INSTANCE.writeProperties()
                    }

                    return
                }

                val result =
                    createAgreementCountryVersionInfo(
                        agreementJsonObject,
                        agreementVersion,
                        currentCountry
                    )

                LoggerImpl.d(
                    Auth.TAG,
                    "setAgreementCountryAndVersionInfo, createAgreementCountryVersionInfo(1) ${if (result) "success" else "failed"}"
                )

                return

            } catch (e: Exception) {
                LoggerImpl.w(
                    Auth.TAG,
                    "setAgreementCountryAndVersionInfo, exception : $e"
                )

                e.printStackTrace()

                return
            }
        }

        val result = createAgreementCountryVersionInfo(null, agreementVersion, currentCountry)

        LoggerImpl.d(
            Auth.TAG,
            "setAgreementCountryAndVersionInfo, createAgreementCountryVersionInfo(2) ${if (result) "success" else "failed"}"
        )
    }

    /**
     * Adds or replaces the entry for countryCode with the given version and an empty vid list, in
     * the passed map or in a new one, and persists it. Returns false only when building or storing
     * throws.
     */
    private fun createAgreementCountryVersionInfo(
        jsonInfo: JSONObject?, agreementVersion: Int, countryCode: String
    ): Boolean {
        var retVal = false

        try {
            val newAgreementVersionWithVidObject = jsonInfo ?: JSONObject()
            val newLocationObject = JSONObject()

            newLocationObject.put("version", agreementVersion)
            newLocationObject.put(
                "vid",
                JSONArray()
            )
            newAgreementVersionWithVidObject.put(countryCode, newLocationObject)

            Property.INSTANCE.setValue(
                AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID,
                newAgreementVersionWithVidObject.toString()
            )
            Property.INSTANCE.writeProperties()

            retVal = true

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return retVal
    }

    /**
     * True only when the stored map has an entry for the current country whose vid list does not
     * contain vid. For example, with list [a, b], vid c gives true and vid a gives false. No
     * country, no stored map, a missing entry or unreadable JSON all give false, so nothing is
     * logged before a version has been saved.
     */
    private fun isNeedToSendLogWithVid(vid: String): Boolean {
        LoggerImpl.i(
            Auth.TAG,
            "isNeedToSendLogWithVid"
        )

        val countryCode =
            ConfigurationImpl.hiveCountry

        val currentCountry = countryCode?.uppercase(Locale.ROOT)

        val currentAgreementVersionWithVidFromProperty =
            Property.INSTANCE.getValue(
                AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID
            )

        if (currentCountry != null && currentAgreementVersionWithVidFromProperty != null &&
            !currentAgreementVersionWithVidFromProperty.isBlank()
        ) {
            try {
                LoggerImpl.i(
                    Auth.TAG,
                    "isNeedToSendLogWithVid, need to process"
                )

                val json = JSONObject(currentAgreementVersionWithVidFromProperty)

                val array =
                    json.getJSONObject(currentCountry)
                        .getJSONArray(
                            "vid"
                        )

                for (i in 0 until array.length()) {
                    val each = array.getString(i)

                    if (vid == each) {
                        return false
                    }
                }

                // vid not logged yet for this country, so return true
                return true

            } catch (e: Exception) {
                LoggerImpl.w(
                    Auth.TAG,
                    "isNeedToSendLogWithVid, exception : $e"
                )

                e.printStackTrace()

                return false
            }
        }

        LoggerImpl.i(
            Auth.TAG,
            "isNeedToSendLogWithVid, not need to process"
        )

        return false
    }

    /**
     * Appends vid to the current country's list and persists the map. There is no duplicate check
     * here; sendAgreementLogWithVid checks with isNeedToSendLogWithVid first. Missing data, a
     * missing country entry or unreadable JSON leave the store unchanged.
     */
    private fun setAgreementVidInfo(vid: String) {
        LoggerImpl.i(
            Auth.TAG,
            "setAgreementVidInfo"
        )

        val countryCode =
            ConfigurationImpl.hiveCountry

        val currentCountry = countryCode?.uppercase(Locale.ROOT)

        val currentAgreementVersionWithVidFromProperty =
            Property.INSTANCE.getValue(
                AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID
            )

        if (currentCountry != null && currentAgreementVersionWithVidFromProperty != null &&
            !currentAgreementVersionWithVidFromProperty.isBlank()
        ) {
            try {
                val json = JSONObject(currentAgreementVersionWithVidFromProperty)

                val array = json.getJSONObject(currentCountry)
                    .getJSONArray("vid")
                array.put(vid)

                val locationAgreementObject =
                    json.getJSONObject(currentCountry)

                locationAgreementObject.put("vid", array)

                Property.INSTANCE.setValue(
                    AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID,
                    json.toString()
                )
                Property.INSTANCE.writeProperties()
                return

            } catch (e: Exception) {
                LoggerImpl.w(
                    Auth.TAG,
                    "setAgreementVidInfo, exception : $e"
                )
                e.printStackTrace()
                return
            }
        }
    }

    fun getUserAgreeListener(): UserAgreeListener? {
        return userAgreeListener
    }

    fun setUserAgreeListener(callback: UserAgreeListener) {
        userAgreeListener = callback
    }

    /**
     * Checks for a null listener, not initialized (-7) and login running (-3); emergency mode is
     * not checked, unlike signOut. Whatever the server answers, the callback clears stored guest
     * and account data and the auth token. A current uid opens the sign-out screen; otherwise the
     * account is cleared, loginType becomes ACCOUNT and success is reported.
     */
    fun logout(listener: AuthLogoutListener?) {
        LoggerImpl.i(Auth.TAG, "[logout]")
        val callMethodName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(Auth.TAG, "[logout] AuthLogoutListener is null")
            return
        }

        if (!isInitialize) {
            LoggerImpl.w(Auth.TAG, "[logout] need initialize first")
            onLogoutFinish(
                ResultAPI(
                    -7,
                    ResultAPI.Code.AuthNotInitialized,
                    "[logout] need initialize first"
                ), callMethodName, listener
            )
            return
        }

        if (isLoginInProgress) {
            LoggerImpl.w(Auth.TAG, "[logout] login is already in progress")
            onLogoutFinish(
                ResultAPI(
                    -3,
                    ResultAPI.Code.AuthInProgressLoginLogout,
                    "[logout] login is already in progress"
                ), callMethodName, listener
            )
            return
        }

        // the logout response is not evaluated; local data is always cleared
        AuthNetwork.LoginCenter.logout().request {
            Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
            Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
            Property.INSTANCE.setValue(
                AuthKeys.GUEST_SESSION_KEY,
                ""
            )
            Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
            Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
            Property.INSTANCE.setValue(
                AuthKeys.ACCOUNT_SESSION_KEY,
                ""
            )
            Property.INSTANCE.writeProperties()

            AuthAccount.removeToken()

            if (currentAccount?.uid.isNullOrBlank().not()) {
                val intent = Intent()
                HiveUiActivity.launch(HiveActivity.recentActivity, intent, SignOutActivityLifecycle(callMethodName, listener))
            } else {
                setCurrentAccount(null)
                loginType = LoginType.ACCOUNT
                onLogoutFinish(
                    ResultAPI(0, ResultAPI.Code.Success, "[logout] success"),
                    callMethodName,
                    listener
                )
            }
        }
    }

    /**
     * On success, HiveLifecycle.onSignOut runs at once on the calling thread. The API log and the
     * listener call are posted to the main looper, so even an immediate refusal reaches the caller
     * asynchronously.
     */
    fun onLogoutFinish(
        result: ResultAPI, fApiName: String, listener: AuthLogoutListener?
    ) {
        if (result.isSuccess) {
            HiveLifecycle.onSignOut()
        }

        Handler(Looper.getMainLooper()).post(Runnable {
            LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
            listener?.onAuthLogout(result)
        })
    }

    /**
     * Posts a failure with no accounts to the main looper. It does not change isLoginInProgress or
     * loginType.
     */
    fun onLoginFail(
        api: ResultAPI,
        loginType: LoginType?,
        fApiName: String,
        listener: AuthLoginListener?
    ) {
        LoggerImpl.w(Auth.TAG, "[AuthImpl] onLoginFail : $api")
        Handler(Looper.getMainLooper()).post {
            LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, api.toString())
            listener?.onAuthLogin(api, loginType, null, null)
        }
    }

    /**
     * Central path for login results. On success with an account it sets vidType and the stored
     * uid session and sends the agreement log. A refund user then goes to repayment: the login is
     * repeated afterwards, or -13 is reported directly if the module is missing. Otherwise
     * HiveLifecycle sign-in and the listener are posted to the main looper. Every other result,
     * including a failure that carries an account, is posted unchanged.
     */
    fun onLoginFinish(
        result: ResultAPI,
        loginType: LoginType?,
        currentAccount: Account?,
        usedAccount: Account?,
        callMethodName: String,
        listener: AuthLoginListener?
    ) {
        LoggerImpl.w(Auth.TAG, "[AuthImpl] onLoginFinish : $result")
        printLogRefSDKVersion()
        val success = result.isSuccess
        if (success && currentAccount != null) {
            // When this is the same object already stored with setCurrentAccount, these
            // assignments change the stored account too.
            currentAccount.vidType = "v1"

            currentAccount.uidSession = (
                Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN, "")
            )
            currentAccount.vid?.let { sendAgreementLogWithVid(it) }

            if (result.code == ResultAPI.Code.RefundUser) {
                val repayment = HiveModuleManager.getHiveModule(Repayment::class.java.name) as? Repayment
                if (repayment == null) {
                    val e = ResultAPI(
                        -13,
                        ResultAPI.Code.CommonLibraryMissing,
                        "HiveIapV4:Repayment"
                    )
                    LoggerImpl.apiCallbackLog(
                        Auth.TAG, callMethodName, e.toString()
                    )

                    listener?.onAuthLogin(e, loginType, null, null)
                    return
                }

                // After the repayment screen, the whole login is repeated with the same type and
                // listener, so the listener is answered by that second login.
                repayment.showRepayment(
                    HiveActivity.recentActivity, currentAccount
                ) { login(loginType, listener) }
                return
            } else {
                Handler(Looper.getMainLooper()).post {
                    HiveLifecycle.onSignIn(currentAccount)
                    LoggerImpl.apiCallbackLog(
                        Auth.TAG, callMethodName, result.toString()
                    )

                    listener?.onAuthLogin(result, loginType, currentAccount, usedAccount)
                }
                return
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                LoggerImpl.apiCallbackLog(
                    Auth.TAG, callMethodName, result.toString()
                )

                listener?.onAuthLogin(result, loginType, currentAccount, usedAccount)
            }
        }
    }

    /**
     * Posts the failure, with no init result, to the stored initialize listener. isInitialize
     * stays false.
     */
    fun onInitializeFail(result: ResultAPI) {
        printLogRefSDKVersion()
        Handler(Looper.getMainLooper()).post(Runnable {
            internalAuthInitializeListener?.onAuthInitialize(
                result, null
            )
        })
    }

    /**
     * Saves checkedAgreementVersion for the current country, copies loginType from the result,
     * marks the object initialized and records FirstInit (True on the first success, False on each
     * later one). It then notifies HiveLifecycle and the listener. Unlike the failure path, the
     * listener runs on the calling thread, which may be a network callback.
     */
    fun onInitializeSuccess(authInitResult: AuthInitResult, isSdkV1: Boolean = false) {
        printLogRefSDKVersion()

        val country = ConfigurationImpl.hiveCountry

        setAgreementCountryAndVersionInfo(
            country, checkedAgreementVersion
        )

        loginType = authInitResult.loginType

        isInitialize = true

        // is first init
        Property.INSTANCE.getValue("FirstInit", "").let {
            if (it.isEmpty()) {
                Property.INSTANCE.setValue("FirstInit", "True")
            } else {
                Property.INSTANCE.setValue("FirstInit", "False")
            }
        }
        Property.INSTANCE.writeProperties()

        HiveLifecycle.onInitializeFinished(isSdkV1)

        val resultAPI = ResultAPI()
        internalAuthInitializeListener?.onAuthInitialize(resultAPI, authInitResult)
    }

    internal fun getInternalAfterAgreementListener(): AfterAgreementListener? {
        return internalAfterAgreementListener
    }

    private fun setInternalAfterAgreementListener(callback: AfterAgreementListener?) {
        internalAfterAgreementListener = callback
    }

    interface UserAgreeListener {
        fun onUserAgreeResult(callbackMsg: Int)
    }

    /**
     * Continuation run once the agreement step ends, whether it was shown, skipped or failed for
     * lack of a response.
     */
    interface AfterAgreementListener {
        fun onAgreementUIFinish(resultCode: Int, isAgreementSuccess: Boolean)
    }

    /**
     * Answer of processLoginTypeSDKV1: the result plus a JSON summary of vid, uid, platform, login
     * type and the stored sessions. jsonData is null when preLogin fails in transport.
     */
    interface PreLoginListener {
        fun onPreLoginFinish(result: ResultAPI, jsonData: JSONObject?)
    }

    /**
     * Keeps HiveLifecycle in step with currentAccount; null is passed on as an empty HiveAccount.
     */
    fun setCurrentAccount(value: Account?) {
        currentAccount = value
        HiveLifecycle.setAccount(value ?: HiveLifecycle.HiveAccount())
    }

    /**
     * Acts only in standalone mode. When both uid and session are present, it signs in an account
     * built from them and the device id and records the guest flag. It returns true in standalone
     * mode even when nothing was signed in, and false otherwise.
     */
    fun onC2SModuleLogin(uid: String?, uidSession: String?, isGuest: Boolean = false): Boolean {
        if (HiveLifecycle.isStandAlone()) {
            if (uid.isNullOrBlank().not() && uidSession.isNullOrBlank().not()) {
                val account = HiveLifecycle.HiveAccount().apply {
                    vid = null
                    this.uid = uid
                    did = HiveLifecycle.getDid()
                    vidSession = null
                    oauthToken = SocialAccount
                    this.uidSession = uidSession
                }
                HiveLifecycle.onSignIn(account)
                HiveLifecycle.setC2SGuest(isGuest)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Turns on emergency mode and, if an account is current, signs it in with HiveLifecycle
     * without any server call.
     */
    private fun onEmergencyMode(isC2SModule: Boolean = false) {
        LoggerImpl.i(Auth.TAG, "Did call onEmergencyMode")
        isEmergencyMode = true
        currentAccount?.let { HiveLifecycle.onSignIn(it) }
    }

    /**
     * Restores an account from stored data without the server; non-blank account vid and session
     * take priority over the guest ones. It succeeds only when both a vid and a session are found.
     * For example, guest vid g and session s with no account values give Account(g, null, did, s),
     * while an account vid a with only a guest session s gives Account(a, null, did, s).
     */
    fun setEmergencyMode(): Boolean {
        val did = HiveLifecycle.getDid()
        var vid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        var session = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        val accountVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
        val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

        // the account values take precedence over the guest values
        if (accountVid.isNullOrBlank().not()) {
            vid = accountVid
        } else if (vid.isNullOrBlank()) {
            vid = null
        }

        if (accountSession.isNullOrBlank().not()) {
            session = accountSession
        } else if (session.isNullOrBlank()) {
            session = null
        }

        if (vid.isNullOrBlank().not() && session.isNullOrBlank().not()) {
            val account = Account(vid, null, did, session)
            account.vidType = "v1"
            setCurrentAccount(account)
            onEmergencyMode()
            return true
        }

        return false
    }

    /**
     * Uid-based variant. It needs a non-empty uid and device id, takes the stored uid session
     * (possibly null) and marks the account with vidType v0.
     */
    fun setEmergencyModeWithUid(uid: String?): Boolean {
        val did = HiveLifecycle.getDid()
        if (uid.isNullOrEmpty().not() && did.isNullOrEmpty().not()) {
            val uidSession = Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN)
            val account = Account(null, uid, did, null, uidSession)
            account.vidType = "v0"
            setCurrentAccount(account)
            onEmergencyMode(true)
            return true
        }

        LoggerImpl.i(Auth.TAG, "uid or did is null or empty")
        return false
    }

    /**
     * SDKV4 continuation after the agreement step: it picks the login type with no PGS player data
     * and then finishes initialization.
     */
    fun pgsLoginProc() {
        LoggerImpl.i(Auth.TAG, "pgsLoginProc")
        processLoginType(false, null, null)
    }

    /**
     * Picks the login type reported at initialize: a stored session or a PGS login gives AUTO, the
     * authorized flag gives ACCOUNT, and otherwise GUEST. For GUEST it calls preLogin. A complete
     * answer (vid, platform and uid all non-blank) upgrades to ACCOUNT and saves the authorized
     * flag; otherwise the type stays GUEST. A transport failure ends initialization with -98.
     */
    private fun processLoginType(isPGSLogin: Boolean, playerId: String?, playerName: String?) {
        LoggerImpl.i(Auth.TAG, "processLoginType")

        // A missing value defaults to false, and toBoolean treats any text other than true
        // (ignoring case) as false.
        val isAuthorized = Property.INSTANCE.getValue(AuthKeys.IS_AUTHORIZED, "false").toBoolean()
        val did = HiveLifecycle.getDid()

        val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        val accountVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
        val vid = if (accountVid.isNullOrBlank().not()) accountVid else if (guestVid.isNullOrBlank().not()) guestVid else null

        var session = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
        if (accountSession.isNullOrBlank().not()) {
            session = accountSession
        } else if (session.isNullOrBlank()) {
            session = null
        }

        val type = if (session.isNullOrBlank().not()) {
            LoginType.AUTO
        } else if (isPGSLogin) {
            LoginType.AUTO
        } else if (isAuthorized) {
            LoginType.ACCOUNT
        } else {
            LoginType.GUEST
        }

        if (type == LoginType.GUEST) {
            LoggerImpl.i(Auth.TAG, "[processLoginType] request LoginCenter - preLogin")
            AuthNetwork.LoginCenter.preLogin().request {
                if (!it.response.result.isSuccess) {
                    onInitializeFail(ResultAPI(-98, ResultAPI.Code.AuthNetworkErrorProcessLoginType, ""))
                    return@request
                }

                var authorized = isAuthorized
                val preLoginType: LoginType
                if (it.response.isSuccess &&
                    it.response.vid.isBlank().not() &&
                    it.response.platform.isBlank().not() &&
                    it.response.uid.isBlank().not()
                ) {
                    Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                    Property.INSTANCE.writeProperties()
                    preLoginType = LoginType.ACCOUNT
                    authorized = true
                } else {
                    preLoginType = LoginType.GUEST
                }

                onInitializeSuccess(
                    AuthInitResult(authorized, preLoginType, did, isPGSLogin, playerName, playerId),
                    false
                )
            }
            return
        }

        onInitializeSuccess(
            AuthInitResult(isAuthorized, type, did, isPGSLogin, playerName, playerId),
            false
        )
    }

    /**
     * Makes the same decision as processLoginType, but sends the outcome to listener as JSON
     * instead of finishing initialization. Without preLogin, uid and platform are empty strings
     * and vid is the stored account or guest vid. The guest session counts only when no account
     * session exists.
     */
    fun processLoginTypeSDKV1(
        isPGSLogin: Boolean,
        playerId: String?,
        playerName: String?,
        listener: PreLoginListener
    ) {
        LoggerImpl.i(Auth.TAG, "processLoginTypeSDKV1")

        val isAuthorized = Property.INSTANCE.getValue(AuthKeys.IS_AUTHORIZED, "false").toBoolean()
        HiveLifecycle.getDid()

        var vid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        val accountVid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
        var session: String? = null
        if (accountVid.isNullOrBlank().not()) {
            vid = accountVid
        } else if (vid.isNullOrBlank()) {
            vid = null
        }

        val guestSession = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
        if (accountSession.isNullOrBlank().not()) {
            session = accountSession
        } else if (guestSession.isNullOrBlank().not()) {
            session = guestSession
        }

        val type = if (session.isNullOrBlank().not()) {
            LoginType.AUTO
        } else if (isPGSLogin) {
            LoginType.AUTO
        } else if (isAuthorized) {
            LoginType.ACCOUNT
        } else {
            LoginType.GUEST
        }

        if (type == LoginType.GUEST) {
            LoggerImpl.i(Auth.TAG, "[processLoginType] request LoginCenter - preLogin")
            AuthNetwork.LoginCenter.preLogin().request {
                if (!it.response.result.isSuccess) {
                    listener.onPreLoginFinish(
                        ResultAPI(-98, ResultAPI.Code.AuthNetworkErrorProcessLoginType, ""),
                        null
                    )
                    return@request
                }

                val preLoginType: LoginType
                if (it.response.isSuccess &&
                    it.response.vid.isBlank().not() &&
                    it.response.platform.isBlank().not() &&
                    it.response.uid.isBlank().not()
                ) {
                    Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                    Property.INSTANCE.writeProperties()
                    preLoginType = LoginType.ACCOUNT
                } else {
                    preLoginType = LoginType.GUEST
                }

                val jsonData = JSONObject()
                try {
                    jsonData.put("vid", it.response.vid)
                    jsonData.put("uid", it.response.uid)
                    jsonData.put("platform", it.response.platform)
                    jsonData.put("loginType", preLoginType.value)
                    jsonData.put("guestSession", guestSession)
                    // A null stored session leaves out its key, because JSONObject.put removes a
                    // key whose value is null.
                    jsonData.put("authSession", accountSession)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                listener.onPreLoginFinish(ResultAPI(0, ResultAPI.Code.Success, ""), jsonData)
            }
            return
        }

        val jsonData = JSONObject()
        try {
            jsonData.put("vid", vid)
            jsonData.put("uid", "")
            jsonData.put("platform", "")
            jsonData.put("loginType", type.value)
            jsonData.put("guestSession", guestSession)
            jsonData.put("authSession", accountSession)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        listener.onPreLoginFinish(ResultAPI(0, ResultAPI.Code.Success, ""), jsonData)
    }

    /**
     * Copies the top-level keys in iteration order. Nested objects and arrays stay JSON values,
     * JSONObject.NULL entries stay as that marker, and the result is a read-only copy.
     */
    fun convertJsonToMap(jsonData: JSONObject): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        val iterator = jsonData.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            map[key] = jsonData.opt(key)
        }
        return map.toMap()
    }

    /**
     * Runs on the main looper. onComplete is called after the Google provider logs out, or at once
     * when no provider adapter exists.
     */
    fun disconnectGoogleProviderAfterLogout(onComplete: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            val providerAdapter = AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.GOOGLE)
            if (providerAdapter != null) {
                providerAdapter.logout { onComplete() }
            } else {
                LoggerImpl.i(
                    Auth.TAG,
                    "[disconnectGoogleProviderAfterLogout] not exist Google provider session"
                )
                onComplete()
            }
        }
    }

    /**
     * The same four-value check that showLoginSelection requires before it fetches the profile.
     */
    fun selectionSessionCheck(): Boolean {
        val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        val guestSessionKey = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        val uid = Property.INSTANCE.getValue(SocialKeys.UID)
        val uidSession = Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN)
        return !guestVid.isNullOrBlank() && !guestSessionKey.isNullOrBlank() && !uid.isNullOrBlank() &&
                !uidSession.isNullOrBlank()
    }

    fun sendFunnelsLogs(funnelTrack: String, optionTag: String?) {
        AnalyticsImpl.sendUserEntryFunnelsLogs(funnelTrack, optionTag)
    }

    fun setShowsNoticePopup(showsPopup: Boolean) {
        showsNoticePopup = showsPopup
    }

    fun getPeppermintCurrentUid(): String {
        return peppermintCurrentUid
    }

    fun setPeppermintCurrentUid(uid: String) {
        peppermintCurrentUid = uid
    }

    fun getPeppermintCurrentSession(): String {
        return peppermintCurrentSession
    }

    fun setPeppermintCurrentSession(session: String) {
        peppermintCurrentSession = session
    }

    fun getPeppermintCurrentPeppermint(): String {
        return peppermintCurrentPeppermint
    }

    fun setPeppermintCurrentPeppermint(peppermint: String) {
        peppermintCurrentPeppermint = peppermint
    }

    /**
     * Builds the version string in a new coroutine on the Default dispatcher, so this log line may
     * appear after the result callback.
     */
    private fun printLogRefSDKVersion() {
        CoroutineScope(Dispatchers.Default).launch {
            LoggerImpl.i(Auth.TAG, "SDK version info : ${getVersionInfo()}")
        }
    }

}
