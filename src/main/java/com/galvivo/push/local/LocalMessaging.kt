/*
 * Schedules local pushes as alarms that broadcast to LocalPushReceiver, and keeps each one in
 * PushResourceHandler so it can be re-armed or cancelled by its notice ID. Register and unregister
 * requests go on a queue and run one at a time on a single background thread, in the order they
 * arrive. On first use of the object, every stored resource gets a wall-clock alarm again. The
 * notice ID is the PendingIntent request code in every path, so registering, re-arming and
 * cancelling one ID all reach the same pending broadcast.
 */
package com.galvivo.push.local

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushConfig
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

@SuppressLint("UnspecifiedImmutableFlag")
object LocalMessaging {

    /**
     * A single thread backs this dispatcher, so queued tasks never overlap.
     */
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private val registerQueue = ConcurrentLinkedQueue<Runnable>()

    /**
     * Runs once, on first access to the object, so Configuration.context must already be set by
     * then.
     */
    init {
        loadConfig()
    }

    private fun addRegisterQueue(task: Runnable) {
        runCatching {
            registerQueue.offer(task)
        }
        // Each call adds one task and launches one poll; the launches run in order on the one
        // thread, so tasks run first in, first out, and runCatching swallows a failing task
        // without stopping later ones.
        scope.launch {
            runCatching {
                registerQueue.poll()?.run()
            }
        }
    }

    /**
     * 로컬푸쉬를 모두 다시 등록한다.
     */
    private fun loadConfig() {
        LoggerImpl.d(PushConfig.TAG, "loadConfig")

        val context = Configuration.context
        val alarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        PushResourceHandler.map.forEach {
            val resource = it.value
            val intent = Intent(context.applicationContext, LocalPushReceiver::class.java)

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so the alarm carries the current data; from Android 12 a mutability
            // flag is required.
            val pendintIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                resource.noticeID,
                PushResourceHandler.putIntentExtra(intent, resource),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else PendingIntent.FLAG_UPDATE_CURRENT
            )

            val currentTime = resource.currentTime
            // The wall-clock time at registration plus the delay, since the time since boot restarts
            // at a reboot. An alarm time already in the past fires right away.
            val triggerAtMillis = currentTime + resource.triggerAtTime
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendintIntent)
        }
    }


    private fun registerLocalPush(localPush: Push.LocalPush) {
        LoggerImpl.d(Push.TAG, "registerLocalPush start : ${localPush.noticeID}")

        val context = Configuration.context
        val intent = Intent(context.applicationContext, LocalPushReceiver::class.java)
        // Both the time since boot and the wall-clock time go into the resource; the alarm below
        // counts from boot.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val currentTimeMiles = System.currentTimeMillis()

        // 예정 시간
        val after = localPush.after * 1000L

        val resource = PushResource(context.packageName, elapsedRealtime, currentTimeMiles, after).apply {
            data = localPush
        }
        // Stored before the alarm is set, so loadConfig can re-arm it on a later start.
        PushResourceHandler.add(context.applicationContext, resource.noticeID, resource)

        val pendintIntent = PushResourceHandler.putIntentExtra(intent, resource).run {
            PendingIntent.getBroadcast(
                context.applicationContext,
                resource.noticeID,
                this,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // 설정한 시간 ( 몇 분후 )
        val triggerAtMillis = elapsedRealtime + after
        val alarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // With boot time at 1,000,000 ms and after at 300,000 ms, the alarm fires at 1,300,000 ms,
        // even while the device is idle.
        alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendintIntent)
    }

    fun registerLocalpush(localPush: Push.LocalPush) {
        addRegisterQueue { registerLocalPush(localPush) }
    }

    fun unRegisterAllLocalPush() {
        LoggerImpl.i(Push.TAG, "unRegisterAllLocalPush start")
        // This only queues each ID; the removals from the map happen later on the queue thread.
        PushResourceHandler.map.forEach {
            val resource = it.value
            unRegisterLocalpush(resource.noticeID)
        }
    }

    fun unRegisterLocalpush(noticeID: Int) {
        addRegisterQueue {
            LoggerImpl.d(Push.TAG, "unRegisterLocalPush start : $noticeID")
            val context = Configuration.context
            val intent = Intent(context.applicationContext, LocalPushReceiver::class.java)
            // PendingIntent matching ignores extras, so the same component and request code find
            // the one made at registration.
            val pendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                noticeID,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else PendingIntent.FLAG_UPDATE_CURRENT
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Dropping it from storage keeps the next loadConfig from re-arming it.
            PushResourceHandler.remove(context, noticeID)
            alarmManager.cancel(pendingIntent)
        }
    }

    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        noticeIDs?.forEach {
            unRegisterLocalpush(it)
        }
    }
}
