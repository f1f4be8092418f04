/*
 * Arms and cancels an exact RTC wake-up alarm that starts HbrwMotionStepService with its start
 * action. Each call builds an identical PendingIntent with request code 0 and the same action. A
 * new alarm therefore replaces the earlier one, and cancel matches it. On Android 8 and later the
 * alarm starts the service as a foreground service. cancelSchedule also sends the stop action
 * through the SDK's main activity.
 */
package com.veldevik.os

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.veldevik.HbrwSDK

import java.util.Calendar

import kotlin.Pair

class HbrwMotionStepScheduler {
    companion object {
        /**
         * Example: at 22:10 on the 31st, day 32 rolls over into the 1st of the next month at
         * 00:00:00 because Calendar is lenient; milliseconds keep their current value.
         */
        private fun getNextDateTimestamp(): Long {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH) + 1
            cal.set(year, month, day, 0, 0, 0)
            return cal.time.time
        }

        private fun getScheduler(context: Context): Pair<AlarmManager?, PendingIntent?> {
            // The nullable cast gives null instead of throwing if the alarm service is absent.
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            val intent = Intent(context, HbrwMotionStepService::class.java)
            intent.action = HbrwMotionStepService.ACTION_START_SERVICE
            val servicePending = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 12 and later require an explicit mutability flag on a PendingIntent.
                PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            }
            return alarmManager to servicePending
        }

        private fun stopService() {
            val activity = HbrwSDK.getInstance().mainActivity
            val intent = Intent(activity, HbrwMotionStepService::class.java)
            intent.action = HbrwMotionStepService.ACTION_STOP_SERVICE
            activity.startService(intent)
        }

        fun cancelSchedule(context: Context) {
            val (alarmManager, pendingIntent) = getScheduler(context)
            // Without a PendingIntent, nothing is cancelled and no stop action is sent.
            pendingIntent ?: return
            alarmManager?.cancel(pendingIntent)
            stopService()
        }

        fun setScheduleAfterMillSec(context: Context, millSec: Long) {
            val (alarmManager, pendingIntent) = getScheduler(context)
            pendingIntent ?: return
            alarmManager?.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millSec, pendingIntent)
        }

        fun setScheduleNextDate(context: Context) {
            val (alarmManager, pendingIntent) = getScheduler(context)
            pendingIntent ?: return
            alarmManager?.setExact(AlarmManager.RTC_WAKEUP, getNextDateTimestamp(), pendingIntent)
        }

        fun setScheduleNextTime(context: Context) {
            // 1000 * 60 * 1 = 60000 ms, one minute from now.
            setScheduleAfterMillSec(context, 1000 * 60 * 1L)
        }
    }
}
