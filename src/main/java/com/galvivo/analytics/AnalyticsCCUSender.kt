/*
 * Reports concurrent-user play time through AnalyticsNetwork.concurrent every two minutes while
 * started. onStart, onStop and the scheduled runCcuTask all run under one fair lock. Timing fields
 * survive a stop and start: onStart uses lastTaskTime and stopTime to keep the cadence and credit
 * partial periods. onConcurrentResponse keeps the account id and latency of the last successful
 * report, and onStart compares that id to decide whether to reset the counters.
 */
package com.galvivo.analytics

import com.galvivo.core.HiveTime
import com.galvivo.core.Response
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref

object AnalyticsCCUSender {
    private val TAG = AnalyticsCCUSender::class.java.name

    /**
     * Two minutes in milliseconds (120000), matching the 120-second cap in runCcuTask.
     */
    private val periodTime = 1000L * 60 * 2

    private val executor: ScheduledExecutorService

    private var future: ScheduledFuture<*>? = null
    private val lock = ReentrantLock(true)

    private var lastTaskTime = 0L
    private var stopTime = 0L
    private var playTime = 0L
    private var playOutTime = 0L
    private var prevLatency = 0L
    private var beforeVid: String? = ""
    private var beforeUid: String? = ""

    private var isStarted = false
    private var startTime = 0L

    /**
     * Only success changes state: the vid, or the uid when vid is null, feeds onStart's account
     * check, and the latency goes out with the next report.
     */
    private fun onConcurrentResponse(response: Response) {
        if (response.isSuccess == false) {
            LoggerImpl.wL(TAG, "AnalyticsNetwork.concurrent is failed. ${response.logContent}")
            LoggerImpl.wR(TAG, "AnalyticsNetwork.concurrent is failed.")
        } else {
            var account = HiveLifecycle.account
            if (account.vid != null) {
                beforeVid = account.vid
            } else if (account.uid != null) {
                beforeUid = account.uid
            }

            prevLatency = response.responseLatency
        }
    }

    init {
        executor = Executors.newSingleThreadScheduledExecutor { runnable -> createDaemonThread(runnable) }
    }

    private fun createDaemonThread(runnable: Runnable): Thread {
        val result = Thread(runnable)
        result.isDaemon = true
        return result
    }

    // 주기마다 경과 시간(초)을 더해 concurrent 로그를 전송한다. 0~120초 범위를 벗어나면 0으로 보낸다.
    private fun runCcuTask(diffTime: Ref.LongRef) = lock.withLock {

        // diffTime is non-zero only on the first run after onStart, so that run adds the period
        // minus it: 30000 ms gives (120000 - 30000) / 1000 = 90 seconds, and later runs add 120.
        var diffSecond = (periodTime - diffTime.element) / 1000
        if (diffSecond < 0 || diffSecond > 120) {
            diffSecond = 0
        }

        playTime = playTime + diffSecond

        // The Runnable keeps this same LongRef, so zeroing it makes every later run count a full
        // period.
        diffTime.element = 0L
        checkChangedVid()
        AnalyticsNetwork.concurrent(diffSecond, playTime, playOutTime, prevLatency) { response ->
            onConcurrentResponse(response)
        }
        // onStart uses this to delay the next run so reports stay two minutes apart across a stop
        // and start.
        lastTaskTime = getCurrentTime()
    }

    private fun checkChangedVid() {
        var account = HiveLifecycle.account
        var currentVid = account.vid

        currentVid?.let { current ->
            beforeVid?.let { before ->
                if (before.isNotEmpty() && current != before) {
                    playOutTime = 0L
                    // playTime restarts from seconds since the last onStart, e.g. 45 for a start
                    // 45 s ago, and drops to 0 at 120 or more.
                    playTime = (getCurrentTime() - startTime) / 1000
                    if (playTime >= 60 * 2) {
                        playTime = 0
                    }
                }
            }
        }
    }

    private fun getCurrentTime() = HiveTime.getHiveTimeTimestamp().time

    private fun reset() {
        lastTaskTime = 0L
        stopTime = 0L
        playTime = 0L
        playOutTime = 0L
        beforeVid = ""
        beforeUid = ""
    }

    fun onStart() {
        lock.lock()
        try {
            LoggerImpl.d(TAG, "onStart()")
            startTime = getCurrentTime()
            if (isStarted) {
                LoggerImpl.d(TAG, "already onStart()")
                return
            }
            isStarted = true

            var account = HiveLifecycle.account
            if (account.vid != null) {
                if (beforeVid != account.vid) {
                    reset()
                }
            } else if (account.uid!= null) {
                if (beforeUid!= HiveLifecycle.account.uid) {
                    reset()
                }
            }

            //call concurrent
            var initialDelay = lastTaskTime + periodTime - getCurrentTime()
            // Delay is the time left to the next two-minute mark after the last report; with no
            // report yet lastTaskTime is 0, so the value is negative and the task runs at once.
            if (initialDelay < 0) {
                initialDelay = 0
            }

            var diffTime = Ref.LongRef()
            diffTime.element = getCurrentTime() - stopTime
            // Time away counts toward playOutTime only once onStop has run: 30 s stopped adds 30.
            if (stopTime != 0L) {
                playOutTime = playOutTime + (diffTime.element / 1000)
            }

            // After a long stop, diffTime becomes what remained of the period: a stop 50 s after
            // the last report gives 70000, so the first run adds 50 s.
            if (diffTime.element > periodTime) {
                diffTime.element = periodTime - (stopTime - lastTaskTime)
            }

            val task = Runnable { runCcuTask(diffTime) }
            future?.apply {
                cancel(true)
            }

            future = executor.scheduleAtFixedRate(task, initialDelay, periodTime, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "AnalyticsCCUSender.onStart() exception: ${e.message}")
        }
        finally {
            lock.unlock()
        }
    }

    fun onStop() {
        lock.lock()
        try {
            LoggerImpl.d(TAG, "onStop()")
            if (!isStarted) {
                LoggerImpl.d(TAG, "already onStop()")
                return
            }
            isStarted = false
            future?.apply {
                cancel(true)
            }
            stopTime = getCurrentTime()
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "AnalyticsCCUSender.onStop() exception: ${e.message}")
        }
        finally {
            lock.unlock()
        }
    }


}
