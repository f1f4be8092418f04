/*
 * Keeps push notification settings and passes events to each remote push provider. User choices
 * are stored as strings in Property.INSTANCE: notice and night agreement, the two flags for push
 * while the app is running, and the push, sound and vibration toggles. Lifecycle, login and
 * language or server changes are sent to every BaseRemotePush in remotePushList, so providers must
 * be added with addRemotePushInstance before initialize and the lifecycle calls reach them. Most
 * public calls first check the under-13 age gate and then SDK setup, and report a -7 ResultAPI to
 * the listener when either fails. Local push registration and removal run on an IO coroutine and
 * are passed to LocalPushProviderAdapter.
 */
package com.galvivo.push

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.local.provider.LocalPushProviderAdapter
import com.galvivo.standalone.HiveLifecycle
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

object PushImpl {
    /**
     * Holds whatever setC2SPushCallback last stored; it may be null.
     */
    var c2sPushCallback: PushCallback? = null
    /**
     * Every fan-out walks this list in insertion order. Duplicates are not filtered, so a provider
     * added twice gets each call twice.
     */
    private val remotePushList: ArrayList<BaseRemotePush> = ArrayList()
    /**
     * With a SupervisorJob, an exception in one launched local push coroutine does not cancel the
     * scope, so later register and unregister calls still launch.
     */
    private val supervisorJob = SupervisorJob()
    /**
     * Every coroutine this object launches runs here on the IO dispatcher, so listener callbacks
     * from those coroutines arrive on an IO thread, not the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + supervisorJob)

    /**
     * Shared by setRemotePush and onAgreement. It stores both agreement flags, writes them once,
     * then asks every provider to register its token with the new RemotePush and the given log
     * tag. A null RemotePush returns before anything is stored or sent.
     */
    private fun innerSetRemotePush(
        remotePush: Push.RemotePush?,
        logMessage: String
    ) {
        val isAgreeNotice: Boolean
        val isAgreeNight: Boolean
        if (null != remotePush) {
            isAgreeNotice = remotePush.isAgreeNotice
            isAgreeNight = remotePush.isAgreeNight
        } else {
            return
        }
        // Stored as the literal strings "true" or "false" so that toBoolean() in getRemotePush
        // reads them back exactly.
        Property.INSTANCE
            .setValue(PushKeys.IS_AGREE_NOTICE, if (isAgreeNotice) "true" else "false")
        Property.INSTANCE
            .setValue(PushKeys.IS_AGREE_NIGHT, if (isAgreeNight) "true" else "false")
        // One write after both setValue calls, so both flags are saved before any provider
        // re-registers.
        Property.INSTANCE.writeProperties()
        for (push in remotePushList) {
            push.registerToken(remotePush, logMessage)
        }
    }

    /**
     * Providers appended here are the only ones that later initialize, lifecycle and token calls
     * reach.
     */
    fun addRemotePushInstance(remotePush: BaseRemotePush) {
        remotePushList.add(remotePush)
    }

    /**
     * Reports the two running-app flags to the listener. It fails with PushAgeGateUnder13 when the
     * age gate applies, or with PushNotInitialized when the SDK is not set up. A null listener
     * makes the call a no-op apart from logging.
     */
    fun getForegroundPush(pushListener: Push.PushSettingListener?) {
        val tmpApiName = LoggerImpl.getCallMethodName(2)
        // The age gate is checked before setup, so an under-13 device gets PushAgeGateUnder13 even
        // when the SDK is also not set up.
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl
                .i(
                    Push.TAG,
                    "[getForegroundPush] Push can't use because of age gate under 13 rule."
                )
            val age_under13: ResultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushAgeGateUnder13,
                "[getForegroundPush] Push can't use because of age gate under 13 rule."
            )
            LoggerImpl.apiCallbackLog(Push.TAG, tmpApiName, age_under13.toString())
            if (null != pushListener) pushListener.onPushSetting(age_under13, null)
            return
        }
        // Unlike the age gate branch, this failure writes no apiCallbackLog entry.
        if (!HiveLifecycle.isSdkSetup()) {
            if (null != pushListener) {
                val needInitialize: ResultAPI = ResultAPI(
                    -7,
                    ResultAPI.Code.PushNotInitialized,
                    ""
                )
                pushListener.onPushSetting(needInitialize, null)
            }
            return
        }


        // The "true" default means a missing key reads as enabled. toBoolean() is true only for
        // "true" in any letter case, so a stored "yes" reads as false.
        val remoteEnabled: Boolean = Property.INSTANCE.getValue(
            PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true"
        ).toBoolean()
        val localEnabled: Boolean = Property.INSTANCE.getValue(
            PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true"
        ).toBoolean()
        val pushSetting: Push.PushSetting =
            Push.PushSetting(remoteEnabled, localEnabled)
        if (null != pushListener) {
            // A ResultAPI built with no arguments is the success result used throughout this
            // object.
            val result: ResultAPI = ResultAPI()
            pushListener.onPushSetting(result, pushSetting)
        }
    }

    /**
     * Returns 1 when the local flag is missing, empty, or "true" in any case, and 0 for anything
     * else. For example, "TRUE" gives 1 while "false" or "1" give 0. This matches the "true"
     * default used in getForegroundPush.
     */
    fun getOperationLocalPushOnRunning(): Int {
        LoggerImpl
            .i(Push.TAG, "[getOperationLocalPushOnRunning]")
        return if (Property.INSTANCE.getValue(
                PushKeys.IS_LOCAL_ENABLED_ON_RUNNING
            ) == null || Property.INSTANCE.getValue(
                PushKeys.IS_LOCAL_ENABLED_ON_RUNNING
            )!!.isEmpty() || Property.INSTANCE
                .getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING).equals("true", ignoreCase = true)
        ) 1 else 0
    }

    /**
     * Same rule as getOperationLocalPushOnRunning, applied to the remote flag: missing, empty or
     * "true" gives 1, and any other stored text gives 0.
     */
    fun getOperationRemotePushOnRunning(): Int {
        LoggerImpl
            .i(Push.TAG, "[getOperationRemotePushOnRunning]")
        return if (Property.INSTANCE.getValue(
                PushKeys.IS_REMOTE_ENABLED_ON_RUNNING
            ) == null || Property.INSTANCE.getValue(
                PushKeys.IS_REMOTE_ENABLED_ON_RUNNING
            )!!.isEmpty() || Property.INSTANCE
                .getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING).equals("true", ignoreCase = true)
        ) 1 else 0
    }

    /**
     *
     * @apiNote [offline] get background Push use yn
     * @return 0 : off, 1: on
     */
    fun getPush(): Int {
        LoggerImpl.i(Push.TAG, "[getPush]")
        // Normalizes the stored toggle while reading it. A missing or empty value counts as on but
        // is not written. "0" and "1" pass through. Any other value is rewritten to "0" or "1" and
        // saved, so the next call takes a plain branch.
        return when (Property.INSTANCE.getValue(PushKeys.USE_PUSH)) {
            null, "" ->
            {
                UsePushType.USE_TRUE.value
            }
            "0" -> {
                LoggerImpl
                    .i(Push.TAG, "[getPush] save 0")
                UsePushType.USE_FALSE.value
            }
            "1" -> {
                LoggerImpl
                    .i(Push.TAG, "[getPush] save 1")
                UsePushType.USE_TRUE.value
            }
            "2" -> {
                // A stored "2" (USE_FALSE_FROM_C2S) becomes "0" on disk. For example, after
                // setValue(USE_PUSH, "2"), the first getPush returns 0 and saves "0".
                LoggerImpl
                    .i(Push.TAG, "[getPush] save 0 (convert 2 to 0)")
                Property.INSTANCE
                    .setValue(PushKeys.USE_PUSH, UsePushType.USE_FALSE.value.toString())
                Property.INSTANCE.writeProperties()
                UsePushType.USE_FALSE.value
            }
            else -> {
                // Any other text, such as "3" or "abc", is saved as "1" and reported as on.
                LoggerImpl
                        .i(Push.TAG, "[getPush] save 1 (convert other to 1)")
                Property.INSTANCE
                        .setValue(PushKeys.USE_PUSH, UsePushType.USE_TRUE.value.toString())
                Property.INSTANCE.writeProperties()
                UsePushType.USE_TRUE.value
            }

        }

    }

    /**
     * Picks the stored registration id key for the provider type. The empty-string default means
     * an absent id comes back as "", not null. Because the when is exhaustive over the enum, a new
     * RemotePushType must get a branch here.
     */
    internal fun getRegisterdId(remotePushType: RemotePushType): String? {
        return when (remotePushType) {
            RemotePushType.FCM ->   // Google FCM
                Property.INSTANCE.getValue(PushKeys.REGID_FCM, "")
            RemotePushType.ADM -> Property.INSTANCE.getValue(PushKeys.REGID_AMAZON, "")
            RemotePushType.FA2U -> Property.INSTANCE.getValue(PushKeys.REGID_FACEBOOK, "")
        }
    }

    /**
     * Unlike getRegisterdId, this has no default, so it returns null when no FCM id is stored.
     */
    val registrationId: String?
        get() {
            LoggerImpl
                .i(Push.TAG, "[getRegistrationId]")
            return Property.INSTANCE.getValue(PushKeys.REGID_FCM)
        }

    /**
     * Reports the stored notice and night agreement to the listener, then re-sends tokens for
     * providers that request it. Missing flags read as false.
     */
    fun getRemotePush(remotePushListener: Push.RemotePushListener?) {
        val tmpApiName = LoggerImpl.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl
                .i(
                    Push.TAG,
                    "[getRemotePush] Push can't use because of age gate under 13 rule."
                )
            val age_under13: ResultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushAgeGateUnder13,
                "[getRemotePush] Push can't use because of age gate under 13 rule."
            )
            LoggerImpl.apiCallbackLog(Push.TAG, tmpApiName, age_under13.toString())
            if (null != remotePushListener) remotePushListener.onPushToken(age_under13, null)
            return
        }
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.i(
                Push.TAG,
                "[getRemotePush] Need to initialize or setup the SDK first."
            )
            val needInitialize: ResultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushNotInitialized,
                ""
            )
            LoggerImpl.apiCallbackLog(Push.TAG, tmpApiName, needInitialize.toString())
            if (null != remotePushListener) remotePushListener.onPushToken(needInitialize, null)
            return
        }


        // The "false" defaults mean a user who never agreed reads as not agreed. This differs from
        // the "true" default used for the running-app flags.
        val isAgreeNotice: Boolean = Property.INSTANCE.getValue(
            PushKeys.IS_AGREE_NOTICE, "false"
        ).toBoolean()
        val isAgreeNight: Boolean = Property.INSTANCE.getValue(
            PushKeys.IS_AGREE_NIGHT, "false"
        ).toBoolean()
        val pushResponse: Push.RemotePush = Push.RemotePush(isAgreeNotice, isAgreeNight)

        // Success is logged before the listener runs, because the listener is only posted below.
        LoggerImpl
            .apiCallbackLog(Push.TAG, tmpApiName, ResultAPI().toString())

        // The listener is posted to the main looper, so it always runs on the main thread. When
        // this method is called on the main thread, the listener runs only after the loop below
        // has finished.
        val mainHandler: Handler = Handler(Looper.getMainLooper())
        mainHandler.post {
            if (null != remotePushListener) remotePushListener.onPushToken(ResultAPI(), pushResponse)
        }

        // Only providers whose isRequireSendToken is true re-register. They get a null RemotePush
        // with the "getPush" tag.
        for (push in remotePushList) {
            if (push.isRequireSendToken) {
                push.registerToken(null, "getPush")
            }
        }
    }

    /**
     * Linear scan that returns the first provider of the given type. If two providers share a
     * type, the one added earlier wins. Returns null when none matches.
     */
    fun getRemotePushInstance(remotePushType: RemotePushType): BaseRemotePush? {
        for (push in remotePushList) {
            if (push.remotePushType == remotePushType) {
                return push
            }
        }
        return null
    }

    /**
     *
     * @apiNote [offline] get background Sound use yn
     * @return 0 : off, 1: on
     */
    fun getSound(): Int {
        LoggerImpl.i(Push.TAG, "[getSound]")
        // Same read-and-normalize rule as getPush, applied to USE_SOUND. Empty or missing reads as
        // on, "2" is saved back as "0", and any value other than 0, 1 or 2 is saved as "1".
        return when (Property.INSTANCE.getValue(PushKeys.USE_SOUND)) {
            null, "" ->
            {
                UsePushType.USE_TRUE.value
            }
            "0" -> {
                LoggerImpl
                    .i(Push.TAG, "[getSound] save 0")
                UsePushType.USE_FALSE.value
            }
            "1" -> {
                LoggerImpl
                    .i(Push.TAG, "[getSound] save 1")
                UsePushType.USE_TRUE.value
            }
            "2" -> {
                LoggerImpl
                    .i(Push.TAG, "[getSound] save 0 (convert 2 to 0)")
                Property.INSTANCE
                    .setValue(PushKeys.USE_SOUND, UsePushType.USE_FALSE.value.toString())
                Property.INSTANCE.writeProperties()
                UsePushType.USE_FALSE.value
            }
            else -> {
                LoggerImpl
                    .i(Push.TAG, "[getSound] save 1 (convert other to 1)")
                Property.INSTANCE
                    .setValue(PushKeys.USE_SOUND, UsePushType.USE_TRUE.value.toString())
                Property.INSTANCE.writeProperties()
                UsePushType.USE_TRUE.value
            }

        }

    }

    /**
     *
     * @apiNote [offline] get background Vibration use yn
     * @return 0 : off, 1: on
     */
    fun getVib(): Int {
        LoggerImpl.i(Push.TAG, "[getVib]")
        // Same read-and-normalize rule as getPush, applied to USE_VIB.
        return when (Property.INSTANCE.getValue(PushKeys.USE_VIB)) {
            null, "" ->
            {
                UsePushType.USE_TRUE.value
            }
            "0" -> {
                LoggerImpl
                    .i(Push.TAG, "[getVib] save 0")
                UsePushType.USE_FALSE.value
            }
            "1" -> {
                LoggerImpl
                    .i(Push.TAG, "[getVib] save 1")
                UsePushType.USE_TRUE.value
            }
            "2" -> {
                LoggerImpl
                    .i(Push.TAG, "[getVib] save 0 (convert 2 to 0)")
                Property.INSTANCE
                    .setValue(PushKeys.USE_VIB, UsePushType.USE_FALSE.value.toString())
                Property.INSTANCE.writeProperties()
                UsePushType.USE_FALSE.value
            }
            else -> {
                LoggerImpl
                    .i(Push.TAG, "[getVib] save 1 (convert other to 1)")
                Property.INSTANCE
                    .setValue(PushKeys.USE_VIB, UsePushType.USE_TRUE.value.toString())
                Property.INSTANCE.writeProperties()
                UsePushType.USE_TRUE.value
            }

        }

    }

    /**
     * Creates the notification channel, then initializes providers in list order with the cached
     * account. "Success" is logged whatever the providers do.
     */
    fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {

        LoggerImpl.dL(Push.TAG, "[PushImpl::initialize] cachedAccount : $cachedAccount")
        val tmpApiName = LoggerImpl.getCallMethodName(2)

        // The channel is created from the most recent activity before any provider starts.
        // requestPushPermission also creates it when the runtime permission request is not used.
        NotificationRegister.createNotificationChannel(HiveActivity.getRecentActivity())

        for (push in remotePushList) {
            push.initialize(cachedAccount)
        }

        LoggerImpl.apiCallbackLog(Push.TAG, tmpApiName, "Success")
    }

    /**
     * Applies agreement results. When showed is true, the values are always stored and tokens
     * re-registered. When false, they are applied only if no notice agreement was ever stored. A
     * null remotePush does nothing.
     */
    fun onAgreement(showed: Boolean, remotePush: Push.RemotePush?) {
        LoggerImpl
            .i(Push.TAG, "[onAgreement] showed : $showed, remotePush : $remotePush")

        if (null != remotePush) {

            if (showed) {
                innerSetRemotePush(remotePush, "agreement")
            } else {
                // Apply once when no agreement value has been stored yet
                val cachedValue =
                    Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "notFoundKey")
                // The "notFoundKey" default marks an absent key. A stored value equal to that
                // literal text would also count as absent.
                if ("notFoundKey" == cachedValue) {
                    innerSetRemotePush(remotePush, "agreement")
                }
            }

        }
    }

    /**
     * Each lifecycle method below forwards to every provider in list order and does nothing when
     * the list is empty.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        for (push in remotePushList) {
            push.onCreate(activity, savedInstanceState)
        }
    }

    /**
     * The activity argument is not passed on; providers receive onDestroy() with no arguments.
     */
    fun onDestroy(activity: Activity) {
        for (push in remotePushList) {
            push.onDestroy()
        }
    }

    fun onLogin() {
        for (push in remotePushList) {
            push.onLogin()
        }
    }

    fun onLogout() {
        for (push in remotePushList) {
            push.onLogout()
        }
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        for (push in remotePushList) {
            push.onNewIntent(activity, intent)
        }
    }

    fun onPause(activity: Activity) {
        for (push in remotePushList) {
            push.onPause(activity)
        }
    }

    fun onResume(activity: Activity) {
        // The badge is cleared before providers see onResume, so every resume of the app resets
        // it.
        PushConfig.clearBadge(activity)

        for (push in remotePushList) {
            push.onResume(activity)
        }
    }

    fun onStart(activity: Activity) {
        for (push in remotePushList) {
            push.onStart(activity)
        }
    }

    fun onStop(activity: Activity) {
        for (push in remotePushList) {
            push.onStop(activity)
        }
    }

    /**
     * A language change re-sends tokens from every provider, not only those with
     * isRequireSendToken, passing a null RemotePush.
     */
    fun onUpdateGameLanguage() {
        for (push in remotePushList) {
            push.registerToken(null, "updateGameLanguage")
        }
    }

    /**
     * Same as onUpdateGameLanguage but tagged "updateServerId"; every provider re-registers.
     */
    fun onUpdateServerId() {
        for (push in remotePushList) {
            push.registerToken(null, "updateServerId")
        }
    }

    /**
     * Returns at once. The checks and registration run later on the IO scope, so listener errors
     * are delivered on an IO thread. The order of checks is age gate, then SDK setup, then a null
     * localPush.
     */
    fun registerLocalPush(
        localPush: Push.LocalPush?,
        localPushListener: Push.LocalPushListener?
    ) {
        scope.launch {
            val tmpApiName = LoggerImpl.getCallMethodName(2)
            if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
                LoggerImpl
                    .i(
                        Push.TAG,
                        "[registerLocalPush] Push can't use because of age gate under 13 rule."
                    )
                val age_under13: ResultAPI = ResultAPI(
                    -7,
                    ResultAPI.Code.PushAgeGateUnder13,
                    "[registerLocalPush] Push can't use because of age gate under 13 rule."
                )
                LoggerImpl.apiCallbackLog(Push.TAG, tmpApiName, age_under13.toString())
                if (null != localPushListener) localPushListener.onRegisterLocalPush(
                    age_under13,
                    null
                )
                return@launch
            }
            if (!HiveLifecycle.isSdkSetup()) {
                val needInitialize: ResultAPI = ResultAPI(
                    -7,
                    ResultAPI.Code.PushNotInitialized,
                    ""
                )
                if (null != localPushListener) localPushListener.onRegisterLocalPush(
                    needInitialize,
                    null
                )
                return@launch
            }

            // A null localPush is reported with -1 and PushInvalidParamLocalPush rather than -7,
            // so callers can tell a bad argument from a gate failure.
            if (null == localPush) {
                LoggerImpl.i(Push.TAG, "No LocalPush Data")
                val errorResult: ResultAPI = ResultAPI(
                    -1,
                    ResultAPI.Code.PushInvalidParamLocalPush,
                    "No LocalPush Data"
                )
                LoggerImpl
                    .apiCallbackLog(Push.TAG, tmpApiName, errorResult.toString())
                if (null != localPushListener) localPushListener.onRegisterLocalPush(
                    errorResult,
                    null
                )
                return@launch
            } else {

                // The listener is handed to the adapter, which reports the outcome of the
                // registration itself.
                LocalPushProviderAdapter.instance
                    .registerLocalPush(localPush, localPushListener)
            }

            // This success log is written once the adapter call returns, whatever result the
            // adapter reports to the listener.
            LoggerImpl
                .apiCallbackLog(Push.TAG, tmpApiName, ResultAPI().toString())
        }
    }

    // From Tiramisu on, the notification permission is requested at runtime
    fun requestPushPermission() {

        // The runtime request is made only when both the device and the app's targetSdkVersion are
        // at Tiramisu or later. Every other case only creates the channel. The request branch
        // creates no channel here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (HiveActivity.getRecentActivity().applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                // runCatching swallows any exception from getRecentActivity or requestPermissions,
                // so a failed request is silent.
                runCatching {
                    // nextInt(65500) gives a request code from 0 to 65499. It changes on every
                    // call, so a result handler cannot match it to a fixed code.
                    val REQUEST_NOTICE = Random().nextInt(65500)
                    HiveActivity.getRecentActivity().requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        REQUEST_NOTICE
                    )
                }
            } else {
                NotificationRegister.createNotificationChannel(HiveActivity.getRecentActivity())
            }
        } else {
            NotificationRegister.createNotificationChannel(HiveActivity.getRecentActivity())
        }
    }

    /**
     * Delegates to PushConfig, which handles the received pushes and callback invocation.
     */
    fun sendPushCallback(pushCallback: PushCallback?) {
        LoggerImpl.i(Push.TAG, "[sendPushCallback]")
        PushConfig.sendReceivedPushWithCallback(pushCallback)
    }

    /**
     * Replaces any earlier callback. Passing null clears it.
     */
    fun setC2SPushCallback(_c2sPushCallback: PushCallback?) {
        LoggerImpl.i(Push.TAG, "[setC2SPushCallback]")
        c2sPushCallback = _c2sPushCallback
    }

    /**
     * Stores both running-app flags, then calls getForegroundPush so the listener receives the
     * values read back from storage. That call checks both gates again before answering.
     */
    fun setForegroundPush(
        pushSetting: Push.PushSetting,
        pushListener: Push.PushSettingListener?
    ) {
        val tmpApiName = LoggerImpl.getCallMethodName(2)

        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl
                .i(
                    Push.TAG,
                    "[setForegroundPush] Push can't use because of age gate under 13 rule."
                )
            val age_under13: ResultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushAgeGateUnder13,
                "[setForegroundPush] Push can't use because of age gate under 13 rule."
            )
            LoggerImpl.apiCallbackLog(Push.TAG, tmpApiName, age_under13.toString())
            if (null != pushListener) pushListener.onPushSetting(age_under13, null)
            return
        }
        if (!HiveLifecycle.isSdkSetup()) {
            if (null != pushListener) {
                val needInitialize: ResultAPI = ResultAPI(
                    -7,
                    ResultAPI.Code.PushNotInitialized,
                    ""
                )
                pushListener.onPushSetting(needInitialize, null)
            }
            return
        }

        // Boolean.toString() writes "true" or "false", which the "true"-defaulted reads in
        // getForegroundPush and getOperation*OnRunning parse back.
        Property.INSTANCE
            .setValue(
                PushKeys.IS_REMOTE_ENABLED_ON_RUNNING,
                pushSetting.isRemotePushEnabledWhileRunning.toString()
            )
        Property.INSTANCE
            .setValue(
                PushKeys.IS_LOCAL_ENABLED_ON_RUNNING,
                pushSetting.isLocalPushEnabledWhileRunning.toString()
            )
        Property.INSTANCE.writeProperties()
        getForegroundPush(pushListener)
    }

    /**
     * Sets only the local flag. This method calls setValue but not writeProperties.
     */
    fun setOperationLocalPushOnRunning(isLocalAvailableInForegroundMode: Boolean) {
        LoggerImpl
            .i(
                Push.TAG,
                "[setOperationLocalPushOnRunning] set value : " + isLocalAvailableInForegroundMode
            )
        if (isLocalAvailableInForegroundMode) {
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "false")
        }
    }

    /**
     * Sets the remote and local flags to the same value. Like the two single-flag setters, it
     * calls no writeProperties.
     */
    fun setOperationOnRunning(isAvailableInForegroundMode: Boolean) {
        LoggerImpl.i(
            Push.TAG,
            "[setOperationOnRunning] set value : $isAvailableInForegroundMode"
        )
        if (isAvailableInForegroundMode) {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true")
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "false")
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "false")
        }
    }

    /**
     * Sets only the remote flag, without calling writeProperties.
     */
    fun setOperationRemotePushOnRunning(isRemoteAvailableInForegroundMode: Boolean) {
        LoggerImpl
            .i(
                Push.TAG,
                "[setOperationRemotePushOnRunning] set value : $isRemoteAvailableInForegroundMode"
            )
        if (isRemoteAvailableInForegroundMode) {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "false")
        }
    }

    /**
     *
     * @apiNote [offline] set background Push use yn
     * @param push USE_FALSE or USE_FALSE_FROM_C2S : off, otherwise : on
     */
    fun setPush(push: Int) {
        LoggerImpl.i(Push.TAG, "[setPush] set value : $push")
        // Both 0 and 2 are saved as "0", and every other int, including 3 or -1, is saved as "1".
        // For example, setPush(2) then getPush() returns 0.
        if (UsePushType.USE_FALSE.value == push || UsePushType.USE_FALSE_FROM_C2S.value == push) {
            LoggerImpl
                .i(Push.TAG, "[setPush] set value, convert to 0")
            Property.INSTANCE
                .setValue(PushKeys.USE_PUSH, UsePushType.USE_FALSE.value.toString())
        } else {
            LoggerImpl
                .i(Push.TAG, "[setPush] set value, convert to 1")
            Property.INSTANCE
                .setValue(PushKeys.USE_PUSH, UsePushType.USE_TRUE.value.toString())
        }

        Property.INSTANCE.writeProperties()
    }

    /**
     * Validates the argument, stores the agreement, re-registers every provider's token, then
     * reports success with the same RemotePush. Unlike getRemotePush, gate failures are logged to
     * apiCallbackLog only when a listener is present.
     */
    fun setRemotePush(
        remotePush: Push.RemotePush?,
        remotePushListener: Push.RemotePushListener?
    ) {
        val tmpApiName = LoggerImpl.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl
                .i(
                    Push.TAG,
                    "[setRemotePush] Push can't use because of age gate under 13 rule."
                )
            val age_under13: ResultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushAgeGateUnder13,
                "[setRemotePush] Push can't use because of age gate under 13 rule."
            )
            if (null != remotePushListener) {
                LoggerImpl
                    .apiCallbackLog(Push.TAG, tmpApiName, age_under13.toString())
                remotePushListener.onPushToken(age_under13, null)
            }
            return
        }
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.i(
                Push.TAG,
                "[setRemotePush] Need to initialize or setup the SDK first."
            )
            val needInitialize: ResultAPI = ResultAPI(
                -7,
                ResultAPI.Code.PushNotInitialized,
                ""
            )
            if (null != remotePushListener) {
                LoggerImpl
                    .apiCallbackLog(Push.TAG, tmpApiName, needInitialize.toString())
                remotePushListener.onPushToken(needInitialize, null)
            }
            return
        }

        // A null remotePush fails with -1 and PushInvalidParamRemotePush. The listener receives
        // that same null back as its data.
        if (null == remotePush) {
            LoggerImpl.i(Push.TAG, "[setRemotePush] No pushToken")
            val errorResult: ResultAPI = ResultAPI(
                -1,
                ResultAPI.Code.PushInvalidParamRemotePush,
                "Invalid Param (RemotePush)"
            )
            if (null != remotePushListener) {
                LoggerImpl
                    .apiCallbackLog(Push.TAG, tmpApiName, errorResult.toString())
                remotePushListener.onPushToken(errorResult, remotePush)
            }
            return
        }


        // innerSetRemotePush runs the provider registerToken calls on this thread, before the
        // listener is told about success.
        innerSetRemotePush(remotePush, "setPush")

        if (null != remotePushListener) {
            val result: ResultAPI = ResultAPI()
            remotePushListener.onPushToken(result, remotePush)
        }
    }

    fun setVib(vib: Int) {
        LoggerImpl.i(Push.TAG, "[setVib] set value : $vib")
        // Same mapping as setPush: 0 or 2 is saved as "0", anything else as "1", followed by one
        // write.
        if (UsePushType.USE_FALSE_FROM_C2S.value == vib || UsePushType.USE_FALSE.value == vib) {
            Property.INSTANCE
                .setValue(PushKeys.USE_VIB, UsePushType.USE_FALSE.value.toString())
        } else {
            Property.INSTANCE
                .setValue(PushKeys.USE_VIB, UsePushType.USE_TRUE.value.toString())
        }

        Property.INSTANCE.writeProperties()
    }

    /**
     * Logs a warning and ignores its argument; nothing is stored.
     */
    @Deprecated("22.0.0")
    fun setSenderIDs(userSenderIDs: Array<String?>?) {
        LoggerImpl.w(Push.TAG, "[setSenderIDs]")
    }

    fun setSound(sound: Int) {
        LoggerImpl.i(Push.TAG, "[setSound] set value : $sound")

        // Same mapping as setPush and setVib, applied to USE_SOUND.
        if (UsePushType.USE_FALSE_FROM_C2S.value == sound || UsePushType.USE_FALSE.value == sound) {
            Property.INSTANCE
                .setValue(PushKeys.USE_SOUND, UsePushType.USE_FALSE.value.toString())
        } else {
            Property.INSTANCE
                .setValue(PushKeys.USE_SOUND, UsePushType.USE_TRUE.value.toString())
        }

        Property.INSTANCE.writeProperties()
    }

    /**
     * Runs on the IO scope. It checks only the age gate, not SDK setup, and reports no result to
     * the caller.
     */
    fun unregisterAllLocalPush() {
        scope.launch {
            LoggerImpl.i(Push.TAG, "[unregisterAllLocalPush]")

            if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
                LoggerImpl.i(
                    Push.TAG,
                    "[unregisterAllLocalPush] Push can't use because of age gate under 13 rule."
                )
                return@launch
            }
            LocalPushProviderAdapter.instance.unregisterAllLocalPush()
        }
    }

    /**
     * Same checks as unregisterAllLocalPush; the one noticeID is passed to the adapter.
     */
    fun unregisterLocalPush(noticeID: Int) {
        scope.launch {
            LoggerImpl.i(Push.TAG, "[unregisterLocalPush]")

            if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
                LoggerImpl.i(
                    Push.TAG,
                    "[unregisterLocalPush] Push can't use because of age gate under 13 rule."
                )
                return@launch
            }
            LocalPushProviderAdapter.instance.unregisterLocalPush(noticeID)
        }
    }

    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        scope.launch {
            LoggerImpl
                .i(Push.TAG, "[unregisterLocalPushs]")

            if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
                LoggerImpl.i(
                    Push.TAG,
                    "[unregisterLocalPushs] Push can't use because of age gate under 13 rule."
                )
                return@launch
            }
            // A null list does nothing. An empty list is still passed to the adapter.
            noticeIDs?.let { LocalPushProviderAdapter.instance.unregisterLocalPushes(it) }
        }
    }

    /**
     * Returns the chosen agreement flag directly, or false when gated or not set up. Before
     * returning, it re-sends tokens for providers that require it, as the listener overload does.
     * Missing flags read as false.
     */
    fun getRemotePush(infoType: RemotePushInfoType): Boolean {
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl.i(
                Push.TAG,
                "[getRemotePush] Push can't use because of age gate under 13 rule."
            )
            return false
        }
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.i(
                Push.TAG,
                "[getRemotePush] Need to initialize or setup the SDK first."
            )
            return false
        }

        for (push in remotePushList) {
            if (push.isRequireSendToken) {
                push.registerToken(null, "getPush")
            }
        }

        return when (infoType) {
            RemotePushInfoType.Notice -> Property.INSTANCE
                .getValue(PushKeys.IS_AGREE_NOTICE, "false").toBoolean()
            RemotePushInfoType.Night -> Property.INSTANCE
                .getValue(PushKeys.IS_AGREE_NIGHT, "false").toBoolean()
        }
    }

    /**
     * Values are stored as their decimal strings. The setters save only "0" or "1":
     * USE_FALSE_FROM_C2S is folded into 0, and USE_TRUE_FROM_C2S falls into the "otherwise" branch
     * and becomes 1.
     */
    enum class UsePushType(val value: Int) {
        USE_FALSE(0), USE_TRUE(1), USE_FALSE_FROM_C2S(2), USE_TRUE_FROM_C2S(
            3
        );
    }

    /**
     * Handed to PushConfig.sendReceivedPushWithCallback by sendPushCallback, and the type of
     * c2sPushCallback.
     */
    interface PushCallback {
        fun onReceivedGCMPush(pushID: Int, remainPushCallback: Int)
        fun onReceivedLocalPush(pushID: Int, remainPushCallback: Int)
    }

    enum class LocalPushType {
        ANDROID_DEFAULT,
        FACEBOOK_APP2USER
    }

    /**
     * Used by getRegisterdId to pick the stored id key, and by getRemotePushInstance to match a
     * provider's remotePushType.
     */
    enum class RemotePushType {
        FCM,
        ADM,
        FA2U,
    }

    /**
     * Chooses which stored agreement flag getRemotePush(infoType) returns.
     */
    enum class RemotePushInfoType {
        Notice,
        Night
    }
}
