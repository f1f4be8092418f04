package com.navercorp.nng.android.core.jackpot

import android.app.job.JobParameters
import android.app.job.JobService
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import unnamed.JackpotLogEntry
import unnamed.JackpotLogTask
import unnamed.JackpotSenderHolder
import unnamed.TagLogger

/**
 * Jackpot - 사용자 로그 수집 Job Service
 */
class JackpotLogCollectJobService : JobService() {

    /** Job Scheduler이 전달한 Job 실행 조건 */
    var jobParameters: JobParameters? = null

    val logger = TagLogger(JackpotLogCollectJobService::class.java.simpleName)

    /** 실행 중인 전송 작업 */
    var sendTask: JackpotLogTask? = null

    /** 전송 작업을 실행하는 스레드 */
    var executor = Executors.newSingleThreadExecutor()

    /** 전송에 시도할 로그를 대기하는 전송 대기열 */
    val waitQueue = ConcurrentLinkedQueue<JackpotLogEntry>()

    /**
     * Job 시작이벤트
     *
     * @param parameters  Job Scheduler이 전달한 파라메터
     *
     */
    override fun onStartJob(parameters: JobParameters): Boolean {

        /* Job 실행 조건을 보존 */
        this.jobParameters = parameters

        when {
            // A task is submitted only when none is running. Later starts queue an entry instead
            // of starting a second task.
            sendTask == null -> {
                logger.logDebug("JackpotLog start SendTask.")
                val baseTime = System.currentTimeMillis()

                val logNode = JackpotSenderHolder.jackpotLogSender

                val task = JackpotLogTask(baseTime, logNode, this)
                // onStopJob shuts the executor down, and a shut-down executor rejects submit, so a
                // fresh single-thread executor is created first.
                if (executor.isShutdown || executor.isTerminated) {
                    executor = Executors.newSingleThreadExecutor()
                }
                executor.submit(task)
                this.sendTask = task
            }
            else -> {
                // 전송 작업이 실행 중이면 대기열에 추가
                val logFile = JackpotLogEntry()
                waitQueue.add(logFile)
                logger.logDebug("JackpotLog add SendWaitQueue. size=%s", waitQueue.size)
            }
        }

        // Returning true tells JobScheduler the work continues in the background, so the job stays
        // active until jobFinished is called or the system stops it.
        return true
    }

    /**
     * Job 중지 이벤트
     *
     * @param parameters  Job Scheduler이 전달한 파라메터
     *
     */
    override fun onStopJob(parameters: JobParameters): Boolean {
        logger.logDebug("JackpotLog stop by system.")
        // task를 초기화 하고 실행되고 있는 executor 중지
        sendTask = null
        // shutdown() does not interrupt a task already running; it only stops new submissions.
        executor.shutdown()
        // Returning false asks JobScheduler not to reschedule this job.
        return false
    }
}
