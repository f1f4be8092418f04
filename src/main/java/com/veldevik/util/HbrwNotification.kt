/*
 * Schedules a daily local notification through AlarmManager and posts it when the alarm broadcast
 * arrives. create must run first, because setAlarm, cancelAlarm and test read the activity and
 * alarm manager it stores. Each of those builds the same broadcast PendingIntent, with request
 * code NOTIFICATION_ID and this class as target, so cancelling matches what was set. When the
 * alarm fires, onReceive gets the notification manager, makes sure the channel exists and then
 * posts the notification.
 */
package com.veldevik.util

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import java.util.Calendar
import java.util.Date

class HbrwNotification : BroadcastReceiver() {
    companion object {
        private const val CHANNEL_ID = "veldevik_nofification_channel"
        private const val CHANNEL_NAME = "Veldevik Games"
        private const val NOTIFICATION_ID = 0
    }

    /**
     * This is set only by create, and reading it before then throws.
     */
    private lateinit var mainActivity: Activity
    /**
     * onReceive assigns this before the channel and notification steps use it.
     */
    private lateinit var notificationManager: NotificationManager
    /**
     * This stays null until create runs, and the ?. calls below do nothing while it is null.
     */
    private var alarmManager: AlarmManager? = null

    private fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26, so older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableLights(true)
                lightColor = Color.TRANSPARENT
                enableVibration(true)
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * A tap opens the app's launch intent, or an empty intent if none is found. The fixed
     * NOTIFICATION_ID means each delivery replaces the previous notification.
     */
    private fun deliverNotification(context: Context) {
        val notifyIntent =
            context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        val notifyPendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            notifyIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle("알람이개굴")
            .setContentText("알람 내용이개굴")
            .setContentIntent(notifyPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)

        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    fun cancelAlarm() {
        val alarmIntent = Intent(mainActivity.application, HbrwNotification::class.java)
        val notifyPendingIntent = PendingIntent.getBroadcast(
            mainActivity.application,
            NOTIFICATION_ID,
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager?.cancel(notifyPendingIntent)
    }

    fun create(activity: Activity) {
        mainActivity = activity
        alarmManager = mainActivity.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("KAMI", "onReceive")

        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel(context)

        deliverNotification(context)
    }

    fun setAlarm(hour: Int, minute: Int) {
        val alarmIntent = Intent(mainActivity.application, HbrwNotification::class.java)
        val notifyPendingIntent = PendingIntent.getBroadcast(
            mainActivity.application,
            NOTIFICATION_ID,
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        // Clears any earlier alarm for the same PendingIntent, so only one daily schedule exists.
        alarmManager?.cancel(notifyPendingIntent)

        // Targets today at hour:minute:00 and moves to tomorrow if that time has passed. For
        // example, at 14:30 setAlarm(9, 0) first gives today 09:00, which is earlier, so the first
        // alarm is tomorrow 09:00.
        Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)

            val currentTime = Date()
            if (time < currentTime) {
                add(Calendar.DAY_OF_MONTH, 1)
            }

            // Fires first at that time and then every AlarmManager.INTERVAL_DAY, waking the device
            // if it is asleep.
            alarmManager?.setRepeating(
                AlarmManager.RTC_WAKEUP,
                timeInMillis,
                AlarmManager.INTERVAL_DAY,
                notifyPendingIntent
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun test() {
        val alarmIntent = Intent(mainActivity.application, HbrwNotification::class.java)
        val notifyPendingIntent = PendingIntent.getBroadcast(
            mainActivity.application,
            NOTIFICATION_ID,
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, 6)
            set(Calendar.MINUTE, 50)
            set(Calendar.SECOND, 0)
            Log.d("KAMI", this.time.toString())

            // Schedules one broadcast 60 seconds after now, allowed even while the device is idle.
            alarmManager?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 1000 * 60,
                notifyPendingIntent
            )
        }
    }
}
