/*
 * Bridges HbrwSDK calls to the Naver Game SDK through NNGLink. Public entry points first check
 * isAvailable, look up HbrwSDK's main activity and then call NNGLink, running UI-facing calls on
 * the main thread. initialize must succeed before the start, write and setGameId methods do
 * anything, because runIfInitialized also requires isInitialized and NNGLink.checkInitialized().
 * setCallback stores a process id and function id, and its load listener routes SDK events through
 * sendCallback to HbrwSDK.callSDKResult.
 */
package com.veldevik.naver

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.veldevik.HbrwSDK
import com.veldevik.util.HbrwLog
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.NNGLink
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import unnamed.LoginProcessor
import unnamed.SessionInitializer

object HbrwNaverGame {

    private const val LOG_TAG = "HbrwNaverGame"
    private const val INITIALIZE_TIMEOUT_SECONDS = 5L
    private const val EVENT_LOADED = "loaded"
    private const val EVENT_UNLOADED = "unloaded"
    private const val EVENT_IN_GAME_MENU = "ingame_menu"

    /**
     * Zero means no callback is registered, so sendCallback drops events; setCallback sets it
     * together with callbackProcessId.
     */
    private var callbackFuncId: Int = 0
    private var callbackProcessId: Int = 0
    /**
     * Holds the result of the last initialize; runOnMainThreadAndWait clears it on timeout, and
     * runIfInitialized refuses work while it is false.
     */
    private var isInitialized = false

    // Naver Game SDK 는 이 빌드에서 항상 비활성화 상태
    private val isAvailable: Boolean
        get() = false

    // 항상 로그인 성공을 알리는 LoginProcessor
    private val loginProcessor: LoginProcessor = object : LoginProcessor() {
        override fun executeLoginProcess(callback: (Boolean) -> Unit) {
            callback(true)  // 무조건 성공
        }
        override fun executeLogoutProcess() {
            // no-op
        }
    }

    /**
     * Module setup and the lifecycle tracker run synchronously, but SessionInitializer is posted
     * to the main looper, so it runs only after the current main-thread message, an order that
     * runOnMainThreadAndWait's second post relies on.
     */
    private fun initializeSdk(activity: Activity) {
        NNGLink.initModule(activity, "", "", "")
        NNGLink.initLifecycleTracker(activity)

        Handler(Looper.getMainLooper()).post(SessionInitializer(loginProcessor, null, activity, "", ""))
    }

    fun initialize(): Boolean {
        val activity = requireActivity("initialize") ?: return false

        if (!isAvailable) {
            HbrwLog.d(LOG_TAG, "initialize ignored. Naver Game SDK is disabled or config is empty.")
            return false
        }

        // On the main thread this returns as soon as initializeSdk returns, before the posted
        // SessionInitializer has run.
        isInitialized = runOnMainThreadAndWait("initialize") {
            initializeSdk(activity)
        }
        return isInitialized
    }

    fun finish() {
        if (!isAvailable) return

        NNGLink.finishSdk()
    }

    fun setCallback(funcId: Int) {
        if (!isAvailable) return

        // Both ids are stored before the listener is registered, so events the listener forwards
        // already have a target.
        callbackFuncId = funcId
        callbackProcessId = HbrwSDK.getProcessId()

        NNGLink.setSdkLoadListener(object : NNGCallbackListener {
            override fun onSdkDidLoaded() {
                sendCallback(EVENT_LOADED, "")
            }

            override fun onSdkDidUnloaded() {
                sendCallback(EVENT_UNLOADED, "")
            }

            override fun onCallInGameMenuCode(inGameMenuCode: String) {
                sendCallback(EVENT_IN_GAME_MENU, inGameMenuCode)
            }
        })
    }

    fun startHome() {
        runIfInitialized("startHome") { activity ->
            NNGLink.startHome(activity)
        }
    }

    fun startFeed(feedId: String, isTempFeedId: Boolean) {
        // Non-numeric or non-positive ids are dropped with an error: "abc" becomes 0 and "-5"
        // stays -5, both rejected, while "42" passes as 42L.
        val convertedFeedId = feedId.toLongOrNull() ?: 0L
        if (convertedFeedId <= 0L) {
            HbrwLog.e(LOG_TAG, "startFeed failed. Invalid feedId:$feedId")
            return
        }

        runIfInitialized("startFeed") { activity ->
            NNGLink.startFeed(activity, convertedFeedId, isTempFeedId)
        }
    }

    fun startSorry() {
        runIfInitialized("startSorry") { activity ->
            NNGLink.startSorry(activity)
        }
    }

    fun startBoard(boardId: Int) {
        runIfInitialized("startBoard") { activity ->
            NNGLink.startBoard(activity, boardId)
        }
    }

    fun writeFeed(boardId: Int, title: String, content: String, imagePath: String) {
        runIfInitialized("writeFeed") { activity ->
            NNGLink.writeFeed(activity, boardId, title, content, imagePath)
        }
    }

    fun getCountryCode(): String {
        if (!isAvailable) {
            return ""
        }

        // Yields an empty string when HbrwSDK has no instance or no main activity.
        return HbrwSDK.getInstance()?.mainActivity
            ?.let(NNGLink::getCountryCode)
            .orEmpty()
    }

    fun setGameId(gameId: String) {
        runIfInitialized("setGameId") { activity ->
            NNGLink.putGameId(activity, gameId)
        }
    }

    fun setScreenshotDetectorEnabled(enabled: Boolean) {
        if (!isAvailable) return
        NNGLink.enableScreenShotDetector(enabled)
    }

    /**
     * Unlike the other public methods, this does not check isAvailable; only a zero callbackFuncId
     * stops it.
     */
    fun sendCallback(event: String, info: String) {
        if (callbackFuncId == 0) {
            return
        }

        HbrwSDK.callSDKResult(callbackProcessId, callbackFuncId, event, info)
    }

    private fun runIfInitialized(
        methodName: String,
        action: (Activity) -> Unit
    ) {
        // The activity is resolved before the availability check, so a missing activity is logged
        // as an error even when the SDK is disabled.
        val activity = requireActivity(methodName) ?: return

        if (!isAvailable || !isInitialized || !NNGLink.checkInitialized()) {
            HbrwLog.d(LOG_TAG, "$methodName ignored. Naver Game SDK is disabled or not initialized.")
            return
        }

        // The action runs later on the UI thread and the caller returns at once; exceptions thrown
        // there are logged, not rethrown.
        activity.runOnUiThread {
            try {
                action(activity)
            } catch (error: Exception) {
                HbrwLog.e(LOG_TAG, "$methodName failed. ${error.message}")
            }
        }
    }

    private fun runOnMainThreadAndWait(methodName: String, action: () -> Unit): Boolean {
        // On the main thread the action runs directly, since blocking here would stop the very
        // thread that has to run the posted work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return runCatching(action)
                .onFailure { error -> HbrwLog.e(LOG_TAG, "$methodName failed. ${error.message}") }
                .isSuccess
        }

        val activity = requireActivity(methodName) ?: return false
        // Counted down once, either by the completion post after a successful action or by the
        // failure handler.
        val latch = CountDownLatch(1)
        var succeeded = false
        activity.runOnUiThread {
            runCatching {
                action()

                // action 이 메인 스레드 메세지 큐에 쌓은 작업이 먼저 실행되도록
                // 메인 스레드에 큐를 하나 더 쌓아서 완료 시점을 보장
                Handler(Looper.getMainLooper()).post {
                    succeeded = true
                    latch.countDown()
                }
            }.onFailure { error ->
                HbrwLog.e(LOG_TAG, "$methodName failed. ${error.message}")
                latch.countDown()
            }
        }
        // After five seconds without a countdown the wait gives up and succeeded is returned as it
        // stands; the posted work may still run later.
        if (!latch.await(INITIALIZE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            isInitialized = false
            HbrwLog.e(LOG_TAG, "initialize failed. Naver Login adapter timed out.")
        }
        return succeeded
    }

    private fun requireActivity(methodName: String): Activity? {
        // Logs under the caller's method name when there is no instance or main activity, letting
        // callers bail out with a single elvis.
        val activity = HbrwSDK.getInstance()?.mainActivity
        if (activity != null) {
            return activity
        }

        HbrwLog.e(LOG_TAG, "$methodName failed. Activity is null.")
        return null
    }
}
