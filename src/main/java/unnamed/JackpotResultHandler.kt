/*
 * Handles jackpot send results (kind 0) or checks an event type (other kinds), with elementAt
 * holding the context. A failed send is retried once; otherwise sent rows are deleted and the job
 * service either stops or starts a new task when queued work remains.
 */
package unnamed

import dramerex.j53
import dramerex.pt2
import com.navercorp.nng.android.core.api.entity.JackpotResponse
import java.util.concurrent.Executors
import kotlin.jvm.internal.Lambda

class JackpotResultHandler(val elementAt: Any?, val kind: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
	override fun invoke(it: Any?): Any? = when(kind){
		0 -> {
			val response: JackpotResponse = it as JackpotResponse
			val task: JackpotLogTask = elementAt as JackpotLogTask
			// Codes of 2 or more count as failure; retryCount below 1 permits one resend, so a
			// second failure falls through to cleanup.
			if (response.code >= 2 && task.retryCount < 1) {
				val logParam = task.sender.buildParams()
				task.logger.logWarn("Jackpot retry::%s(%s):%s", logParam["device_id"] ?: "Unknown", response.code, response.message)
				task.retryCount++
				task.send()
			} else {
				val database = JackpotLogDatabase.getInstance(task.sender.context)
				synchronized(database.lock) {
					val writableDatabase = database.database.writableDatabase
					val whereArgs = arrayOf("1")
					// Reached on success and on exhausted retries alike; deletes rows whose status
					// matches "1".
					val deleteCount = writableDatabase.delete("jackpotlog_table", "status LIKE ?", whereArgs)
					JackpotLogDatabase.tagLogger.logDebug("jackpotdb deleteSendingLogs delete rows: $deleteCount")
					writableDatabase.close()
				}
				task.retryCount = 0
				val jobService = task.service
				val queue = jobService.waitQueue
				jobService.logger.logDebug("JackpotLog Send Completed. Task key=%s,SendWaitQueue Size=%s ", task.taskKey, queue.size)
				// A non-empty queue has its head entry removed, and a new task is built instead of
				// running that entry.
				if (queue.isEmpty() || queue.poll() == null) {
					jobService.logger.logDebug("JackpotLog stop SendService.")
					jobService.sendTask = null
					jobService.executor.shutdown()
					jobService.jobFinished(jobService.jobParameters, false)
				} else {
					jobService.logger.logDebug("JackpotLog start SendTask.")
					val sendTask1 = JackpotLogTask(System.currentTimeMillis(), JackpotSenderHolder.jackpotLogSender, jobService)
					// Recreate the executor if the previous one was shut down
					if (jobService.executor.isShutdown || jobService.executor.isTerminated) {
						jobService.executor = Executors.newSingleThreadExecutor()
					}
					jobService.executor.submit(sendTask1)
					jobService.sendTask = sendTask1
				}
			}
			Unit
		}
		else -> {
			val type: j53 = it as j53
			val receiver: pt2 = elementAt as pt2

			// True only for APP_OPEN while receiver.u is true.
			type == j53.APP_OPEN && receiver.u
		}
	}
}
