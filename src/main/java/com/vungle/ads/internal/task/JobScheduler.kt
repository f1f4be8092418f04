/*
 * Keeps jobs queued with absolute deadlines on the uptime clock. Due jobs go to the executor, and
 * one runnable is posted to the main-thread handler for the earliest remaining deadline. schedule
 * adds an entry and then calls scheduleNext. Both methods lock the instance.
 */
package com.vungle.ads.internal.task

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.vungle.ads.internal.executor.JobExecutor
import com.vungle.ads.internal.util.DebugFlags
import com.vungle.ads.internal.util.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class JobScheduler(
    val config: SchedulerContext,
    executor: JobExecutor,
    listener: JobEventListener?,
) : Scheduler {
    val executor: Executor = executor
    val listener: JobCallback? = listener
    /**
     * Copy-on-write lets the loops remove entries while iterating, since each loop walks the
     * snapshot taken when it began.
     */
    val pendingJobs = CopyOnWriteArrayList<ScheduledJob>()
    val runnable: ScheduleRunnable = ScheduleRunnable(WeakReference(this))
    /**
     * Holds the last time posted to the handler, or Long.MAX_VALUE when no future job is left.
     */
    var nextRunTime = Long.MAX_VALUE

    @Synchronized
    override fun schedule(job: Job) {
        // A null next ends the call without touching the queue.
        val newJob = job.next ?: return
        val tag = newJob.id()
        val nextTime = newJob.getDelayMs()
        newJob.prepare()
        // For a unique job, every pending entry with the same id is dropped first, so only the
        // newest copy stays.
        if (newJob.isUnique) {
            for (existingJob in pendingJobs) {
                if (existingJob.job?.id() == tag) {
                    DebugFlags.enabled
                    Logger.d(logTag, "replacing pending job with new $tag")
                    pendingJobs.remove(existingJob)
                }
            }
        }
        // Turns the relative delay into a deadline: a delay of 500 at uptime 10000 gives 10500,
        // and a delay of zero or less makes the job due at once.
        pendingJobs.add(ScheduledJob(SystemClock.uptimeMillis() + nextTime, newJob))
        scheduleNext()
    }

    @Synchronized
    fun scheduleNext() {
        val currentTime = SystemClock.uptimeMillis()
        var newRunTime = Long.MAX_VALUE
        for (job in pendingJobs) {
            val timeToRun = job.runAtTime
            if (currentTime >= timeToRun) {
                // remove job from the list
                pendingJobs.remove(job)
                job.job?.let {
                    executor.execute(
                        JobExecutionTask(
                            it,
                            config,
                            this,
                            listener,
                        ),
                    )
                }
            } else {
                // With now at 10000 and entries at 10500 and 12000, this ends at 10500.
                newRunTime = minOf(newRunTime, timeToRun)
            }
        }

        // A time equal to the one already posted is not posted again; otherwise the earlier post
        // of the same runnable is cancelled and replaced.
        if (newRunTime != Long.MAX_VALUE && newRunTime != nextRunTime) {
            mainHandler.apply {
                // remove all
                removeCallbacks(runnable)
                postAtTime(runnable, logTag, newRunTime)
            }
        }
        this.nextRunTime = newRunTime
    }

    companion object {
        val logTag: String = "r"
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
