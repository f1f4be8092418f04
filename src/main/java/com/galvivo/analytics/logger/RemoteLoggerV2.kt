/*
 * Buffers log lines as JSON records and sends them through AnalyticsLogTransfer while remote
 * logging is switched on, and switches it on through a token URI plus a user consent dialog. A
 * token arrives in an Activity intent's "action" extra (onResume or onNewIntent), and
 * saveTokenFromURI stores it. onNewIntent then calls remoteLoggingValidation, which shows the
 * dialog. Accepting it calls the server, which sets Logger.remoteLogEnable and an expiry time.
 * log() queues records through makeRemoteLog and pushStackedLog, and a daemon executor drains the
 * queue every 10 ms. The queue is guarded by the object monitor, and logBlockThreadsID drops log
 * calls made by a thread while it is sending.
 */
package com.galvivo.analytics.logger

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.galvivo.analytics.AnalyticsLogTransfer
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.VerifyRemoteLogging
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import unnamed.ExceptionLogger
import unnamed.ServiceLocator

object RemoteLoggerV2 {
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // constrant
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private val kMessage = "baseData"
    /**
     * JSON field names that makeRemoteLog writes into each record; baseData, declared above, holds
     * the truncated message.
     */
    private val kTag = "logTag"
    private val kLevel = "logLevel"
    private val kTime = "logTime"
    private val kOrder = "logOrder"
    private val kLaunchOrder = "launchOrder"
    private val kIsSDKLog = "isSDKLog"
    /**
     * Key in the hiveLogging preferences that holds the next launch counter; init reads it and
     * increments it once per process.
     */
    private val kLaunchOrder_StoreKey = "RemoteLogger_launchOrder"
    /**
     * Fallback session length when the server's remainMinutes is not above kSESSION_TIME_INVALIDED
     * (0); for example, a remainMinutes of 0 or -5 becomes 10 minutes.
     */
    private const val kSESSION_DEFAULT_MINUTES = 10
    private const val kSESSION_TIME_INVALIDED = 0

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // params
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 전송 대기중인 로그 리스트입니다.
     */
    private val logDeque: MutableList<JSONObject> = ArrayList()

    /**
     * Upper bound on the message characters kept per record; a 5000-character message keeps only
     * its first 4096.
     */
    private val kMaxLogCallstack = 4096

    /**
     * token 이 획득된 시간입니다. 값이 없으면 현재 시간으로 지정됩니다.
     */
    private var tokenCatchTime: Date ? = null
        get() {
            // The GMT calendar does not change the instant, because Date holds epoch milliseconds;
            // reading this before any token URI arrives fixes it to the time of that read.
            if (field == null) {
                field = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time
            }
            return field
        }

    /**
     * 만료시간입니다. ( token 획득시간 + ( 인증결과에 따른 remainMinutes ) ) 분이 적용된 시간입니다.
     */
    private var expiredDate: Date ? = null

    /**
     * 로컬로 부터 활성화된 상태인지입니다.
     */
    private var isTemporaryAllowRemoteLogging = true

    /**
     * URI 로 전달받은 원격 로깅 token 입니다.
     */
    private var token: String ? = null

    /**
     * 각 로그에 첨부하는 log Order 입니다.
     */
    private var logOrder: Long = 0

    private val preferenceName = "hiveLogging"
    /**
     * Synchronized because beginRemoteLoggerProcess, endRemoteLoggerProcess and isThreadLock touch
     * it from different threads without holding the object lock.
     */
    private val logBlockThreadsID: MutableList<Long> = Collections.synchronizedList(ArrayList())

    /**
     * Counter value stored before this process started; it stays fixed for the process and is
     * attached to every record next to logOrder.
     */
    private var launchOrder: Long = 0

    init {
        // Runs on first access to the object, so HiveCoreInitializer.initContext must already be
        // set; for example, a stored value of 4 gives launchOrder 4 and stores 5, written
        // asynchronously by apply.
        val storage = HiveCoreInitializer.initContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        launchOrder = storage.getLong(kLaunchOrder_StoreKey, 0)
        val editor = storage.edit()
        editor.putLong(kLaunchOrder_StoreKey, launchOrder + 1)
        editor.apply()
        // Object init runs once, so a single flush executor exists per process.
        this.runLogProcess()
    }

    /**
     * background logging thread
     *
     * sendStackedLog 내부는 동시성이 block 되므로 이를 background 스레드를 연결해서 주기적으로 수행합니다.
     */
    private fun runLogProcess() {
        // The daemon thread lets the process exit without shutting down the executor;
        // flushLogDeque first runs after 10 ms and then every 10 ms.
        Executors.newSingleThreadScheduledExecutor { r: Runnable -> newDaemonThread(r) }
            .scheduleAtFixedRate({ flushLogDeque() }, 10, 10, TimeUnit.MILLISECONDS)
    }

    private fun flushLogDeque() {
        // Skips the synchronized sendStackedLog, and with it the object lock, on ticks when
        // nothing is queued.
        if (logDeque.isNotEmpty()) {
            sendStackedLog()
        }
    }

    /**
     * @param runnable 백그라운드 스레드로 수행하고자 하는 동작
     */
    private fun newDaemonThread(runnable: Runnable): Thread {
        val thread = Thread(runnable)
        thread.isDaemon = true
        return thread
    }

    /**
     * 원격 로깅 활성 상태입니다. Logger 의 remoteLogEnable 값을 사용합니다.
     */
    private var isEnableRemoteLogging: Boolean
        get() = Logger.remoteLogEnable
        set(remoteLogEnable) {
            // Writes through to the shared Logger flag, so discardStackedLog and the verify result
            // change Logger.remoteLogEnable for every reader.
            Logger.remoteLogEnable = remoteLogEnable
        }

    /**
     * 로깅 동작의 활성화 여부를 계산하는 로직입니다.
     */
    fun isActivate(): Boolean {
        // isTemporaryAllowRemoteLogging starts true, so records are buffered from startup until
        // discardStackedLog clears it, even before any server verification.
        val activate = isEnableRemoteLogging || isTemporaryAllowRemoteLogging
        if (activate) {
            expiredDate?.run {
                // Checked only once a successful verify has set expiredDate; after expiry, discard
                // clears both flags, so later calls return false before reaching this check.
                if (before(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time)) {
                    // 만료시간이 지나면 로깅을 중단합니다.
                    discardStackedLog()
                    return false
                }
            }
        }
        return activate
    }


    /**
     * 로깅이 활성화된 상태이면 로그를 보관합니다.
     * - parameters:
     *   - level: 로그레벨
     *   - tag: 로깅 태그
     *   - msg: 로깅 메세지
     */
    fun log(level: String, tag: String, msg: String, isSDKLog: Boolean) {
        // isThreadLock drops any log call made on a thread that is inside a send, instead of
        // queueing it behind the loop that is draining the queue.
        if (!isThreadLock && isActivate()) {
            pushStackedLog(makeRemoteLog(level, tag, msg, isSDKLog))
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Flush
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 로깅 메시지 내부로 첨부하는 데이터를 새성합니다. JSON 형식을 사용합니다.
     */
    private fun makeRemoteLog(level: String, tag: String, message: String, isSDKLog: Boolean): JSONObject {
        val callstack = if (message.length > kMaxLogCallstack) message.substring(0, kMaxLogCallstack) else message
        // If formatting fails, getOrNull yields null, and JSONObject.put with a null value removes
        // the key, so the record has no logTime.
        val dateTime = runCatching {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time)
        }

        val jsonObj = JSONObject()
        try {
            jsonObj.put("category", "hive_client_remote_logging_log")
            jsonObj.put(kMessage, callstack)
            jsonObj.put(kTag, tag)
            jsonObj.put(kLevel, level)
            jsonObj.put(kTime, dateTime.getOrNull())
            jsonObj.put(kIsSDKLog, if (isSDKLog) 1 else 0)
            // Taking the object lock makes reading and incrementing logOrder atomic, so each
            // record in a launch gets a distinct increasing number, such as 0, then 1.
            synchronized(this) {
                jsonObj.put(kOrder, logOrder)
                jsonObj.put(kLaunchOrder, launchOrder)
                logOrder++
            }
        } catch (e: JSONException) {
            // A record that is only partly filled is still returned and queued.
            e.printStackTrace()
        }
        return jsonObj
    }

    /**
     * 로깅 메시지를 Deque 에 보관합니다.
     */
    @Synchronized
    private fun pushStackedLog(jsonObj: JSONObject) {
        logDeque.add(jsonObj)
    }

    /**
     * 보관된 로그를 마지막 항목부터 전송합니다.
     */
    @Synchronized
    private fun sendStackedLog() {
        // With only the temporary flag set, records stay queued until server verification enables
        // sending or discardStackedLog clears them.
        if (isEnableRemoteLogging) {
            while (logDeque.isNotEmpty()) {
                // Marks the sending thread, so log calls it makes during this send are dropped by
                // isThreadLock.
                this.beginRemoteLoggerProcess()
                // Takes the newest record first, so the transfer receives records in reverse
                // order; logOrder still records the creation order.
                AnalyticsLogTransfer.sendDebugLog(logDeque.last())
                // The lock is held for the whole loop, so pushStackedLog and discardStackedLog
                // wait until the queue is empty.
                logDeque.removeAt(logDeque.lastIndex)
                this.endRemoteLoggerProcess()
            }
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Control Logging.
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * token 이 있으면 원격 로깅 동의 창을 띄우고, 없으면 보관된 로그를 버립니다.
     */
    fun remoteLoggingValidation(activity: Activity) {
        // Both a null and a blank token lead to discard, which turns off both flags and stops
        // further buffering.
        if (this.token != null) {
            if (!this.token!!.isBlank()) {
                showRemoteLogginAgreementAlert(activity)
                return
            }
        }
        discardStackedLog()
        LoggerImpl.w("HiveRemoteLoggerV2's token is empty.")
    }

    /**
     * 특정 `Thread.currentThread` 가 로깅 기능을 수행하고 있는지 여부를 반환합니다. Logging procedure locking.
     */
    private val isThreadLock: Boolean
        get() {
            return logBlockThreadsID.contains(Thread.currentThread().id)
        }

    @Synchronized
    fun discardStackedLog() {
        // isActivate stays false until a new token URI sets the temporary flag again; the second
        // assignment also writes Logger.remoteLogEnable.
        isTemporaryAllowRemoteLogging = false
        isEnableRemoteLogging = false
        logDeque.clear()
    }

    private fun remoteLoggingAgreementAccept() {
        // A null or blank token logs an error without contacting the server.
        token?.takeIf { !it.isBlank() }?.let { token ->
            verifyRemoteLogging(HiveLifecycle.recentHiveAccount ?: HiveLifecycle.account, token) { response ->
                if (response.response.isSuccess) {
                    try {
                        isEnableRemoteLogging = response.response.verify
                        // For example, remainMinutes 30 sets expiry to tokenCatchTime plus 30
                        // minutes, and 0 falls back to 10 minutes.
                        val remainMin = response.response.remainMinutes
                            .takeIf { it > kSESSION_TIME_INVALIDED } ?: kSESSION_DEFAULT_MINUTES

                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US)
                        // Expiry counts from when the token URI was received, not from when the
                        // server answered.
                        calendar.time = tokenCatchTime
                        calendar.add(Calendar.MINUTE, remainMin)
                        expiredDate = calendar.time
                    } catch (exception: Exception) {
                        LoggerImpl.e("remoteLoggingValidation parsing boolean exception is occurred!")
                    }
                }
                // Runs after failed responses too; a failed response leaves the flag at its
                // previous value, and the queue is discarded if that value is false.
                if (!isEnableRemoteLogging) {
                    discardStackedLog()
                }
            }
            return
        }
        LoggerImpl.e("remoteLoggingValidation token is not exist!")
    }
    private fun remoteLoggingAgreementReject() {
        discardStackedLog()
    }

    /**
     * callstack 비동기 기록 요청이 시작되었을 때 로깅 동작의 Reentrant 를 방지하기 위해서 스레드정보를 Block 항목에 기록합니다.
     */
    fun beginRemoteLoggerProcess() {
        // Duplicate ids are allowed, and remove deletes a single occurrence, so nested begin/end
        // pairs stay balanced.
        logBlockThreadsID.add(Thread.currentThread().id)
    }

    /**
     * Block 항목에서 현재 스레드 정보를 제거합니다.
     */
    fun endRemoteLoggerProcess() {
        logBlockThreadsID.remove(Thread.currentThread().id)
    }

    /**
     * 확인 모달창을 수행합니다.
     */
    private fun showRemoteLogginAgreementAlert(activity : Activity) {
        // The builder is prepared on the caller's thread; only create and show are posted to the
        // UI thread.
        val alert = AlertDialog.Builder(activity)
        alert
            .setTitle(Resource.getString("hive_remotelogging_validation_title"))
            .setMessage(Resource.getString("hive_remotelogging_validation_content"))
        alert.setPositiveButton(Resource.getString("hive_remotelogging_validation_confirm")) { di: DialogInterface, w: Int -> onAgreeClicked(di, w) }
        alert.setNegativeButton(Resource.getString("hive_remotelogging_validation_cancel")) { di: DialogInterface, w: Int -> onDeclineClicked(di, w) }
        activity.runOnUiThread(Runnable { showAgreementDialog(alert) })
    }

    private fun showAgreementDialog(alertDialog: AlertDialog.Builder) {
        alertDialog.create().show()
    }

    private fun onAgreeClicked(di: DialogInterface, w: Int) {
        remoteLoggingAgreementAccept()
    }

    private fun onDeclineClicked(di: DialogInterface, w: Int) {
        remoteLoggingAgreementReject()
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// network
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 서버로부터 갱신 필요시간 / 세션토큰을 부여받습니다.
     */
    fun verifyRemoteLogging(
        account : HiveLifecycle.HiveAccount,
        token: String,
        callback : (response: VerifyRemoteLogging) -> Unit)
    {
        val protocol = Protocol<VerifyRemoteLogging> {
            ServiceLocator.get(VerifyRemoteLogging::class.java, null, null) as VerifyRemoteLogging
        }
        // Uses the process-wide did when the account has none.
        val did = account.did ?: HiveLifecycle.did

        try {
            protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
            protocol.setParam(HiveKeys.KEY_token, token)
            protocol.setParam(HiveKeys.KEY_did, did)

            // The player id and Authorization header are sent only when both vid and vidSession
            // are present.
            if (account.vid != null) {
                account.vidSession?.let { vidSession ->
                    protocol.setParam(HiveKeys.KEY_player_id, account.vid)
                    protocol.setHeader(HiveKeys.KEY_Authorization, vidSession)
                }
            }

            account.oauthToken?.let {
                protocol.setOauthToken(it)
            }
            protocol.setParam(HiveKeys.KEY_hive_certification_key, Configuration.hiveCertificationKey)
        }catch (e: Exception) {
            // A failure while setting parameters is logged, but the request is still sent with
            // whatever was set before the failure.
            ExceptionLogger.logException("[AuthV4Network] connect Exception: ", e, LoggerImpl)
        }
        protocol.request { invokeVerifyCallback(callback, it) }
    }

    private fun invokeVerifyCallback(
        callback: (response: VerifyRemoteLogging) -> Unit,
        response: VerifyRemoteLogging
    ) {
        callback.invoke(response)
    }

    /**
     *  원격 로깅 URI 이면 token 을 저장합니다.
     *  @returns: 원격 로깅 URI 인지 여부를 반환합니다.
     */
    fun saveTokenFromURI(strUri: String): Boolean
    {
        val uri = Uri.parse(strUri)
        val host = uri.host // hive
        val path = uri.path // /debug/remoteloging
        val names = uri.queryParameterNames

        if (host == "hive" && path == "/debug/remoteloging") {
            val params = mutableMapOf<String, String?>()
            names.forEach { key -> params[key] = uri.getQueryParameter(key) }
            token = params["token"]
            isTemporaryAllowRemoteLogging = true
            // Keeps an unexpired expiry and drops a past one, so a stale expiry does not
            // immediately turn off the new temporary logging.
            expiredDate = expiredDate?.takeUnless { it.before(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time) }
            tokenCatchTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time
        } else {
            return false
        }
        return true
    }

    fun onResume(activity: Activity){
        // Stores the token without showing the dialog; removing the extra stops the next onResume
        // from processing it again.
        val dataString = activity.intent?.getStringExtra("action")
        if(dataString != null){
            if(saveTokenFromURI(dataString)){
                activity.intent?.removeExtra("action")
            }
        }
    }
    /**
     * Unlike onResume, a matching URI here immediately starts validation, which shows the consent
     * dialog or discards the queue.
     */
    fun onNewIntent(activity: Activity, intent: Intent?){
        val dataString = intent?.getStringExtra("action")
        if(dataString != null){
            if(saveTokenFromURI(dataString)){
                remoteLoggingValidation(activity)
                intent?.removeExtra("action")
            }
        }
    }
}
