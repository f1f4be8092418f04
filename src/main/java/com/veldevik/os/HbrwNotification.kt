/*
 * Schedules local notifications with AlarmManager, posts them when the alarm fires, and keeps a
 * copy of each pending alarm in SharedPreferences so it can be re-armed after a reboot. An
 * instance prepared with create() schedules or cancels alarms. Their PendingIntent broadcasts back
 * to this same receiver class with id, title and message as extras, and the alarm's id serves as
 * both the request code and the notification id. When the broadcast arrives, onReceive runs on an
 * instance the system creates, so it works only from the given Context, never from activityRef. On
 * BOOT_COMPLETED it instead rebuilds future alarms from the stored entries.
 */
package com.veldevik.os

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import java.lang.ref.WeakReference

class HbrwNotification : BroadcastReceiver()
{
    /**
     * Assigned only in onReceive, before channel creation and delivery read it.
     */
    private lateinit var notificationManager: NotificationManager

    private var alarmManager: AlarmManager? = null
    /**
     * Held weakly, so once the activity is collected the scheduling and cancelling methods
     * silently do nothing.
     */
    private var activityRef: WeakReference<Activity>? = null

    companion object
    {
        private const val CHANNEL_ID = "veldevik_notification_channel"
        private const val CHANNEL_NAME = "Veldevik Games Notification"

        private const val NOTIFICATION_ID = 1001

        private const val PREF_NAME = "HbrwNotificationPrefs"
    }

    /**
     * Must run before the other public methods, which all read activityRef.
     */
    fun create(activity: Activity)
    {
        this.activityRef = WeakReference(activity)
        this.alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    }

    /**
     * setAndAllowWhileIdle schedules an inexact alarm, which may fire late but can still run while
     * the device is idle.
     */
    fun setExactAlarm(id: Int, title: String, message: String, triggerAtMillis: Long)
    {
        activityRef?.get()?.applicationContext?.let { context ->
            val manager = alarmManager ?: context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, HbrwNotification::class.java).apply {
                putExtra("id", id)
                putExtra("title", title)
                putExtra("message", message)
            }
            // FLAG_UPDATE_CURRENT means a second call with the same id replaces the earlier
            // alarm's extras and time rather than adding another alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            // Entries are written when an alarm is scheduled but are not removed when it fires;
            // only cancelAlarm, or a post-boot restore that finds the time already past, removes
            // them.
            saveAlarmInfo(context, id, title, message, triggerAtMillis)
            Log.d("HbrwNotification", "Inexact Alarm set for $id at $triggerAtMillis")
        }
    }

    fun cancelAlarm(id: Int)
    {
        activityRef?.get()?.applicationContext?.let { context ->
            val manager = alarmManager ?: context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // No extras are needed here: PendingIntent matching ignores extras, so the same class
            // and request code find the alarm that setExactAlarm created.
            val intent = Intent(context, HbrwNotification::class.java)

            val pendingIntent = PendingIntent.getBroadcast(
                context, id, intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            // FLAG_NO_CREATE yields null when no such alarm exists, and in that case the stored
            // entry is also left in place.
            pendingIntent?.let {
                manager.cancel(it)
                removeAlarmInfo(context, id)
            }
        }
    }

    private fun createNotificationChannel(context: Context)
    {
        // Notification channels exist only from API 26; on older versions the builder's priority
        // applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                enableLights(true)
                lightColor = 0
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun cancelDeliveredNotification(id: Int)
    {
        activityRef?.get()?.applicationContext?.let { context ->
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(id)
        }
    }

    fun cancelAllDeliveredNotifications()
    {
        activityRef?.get()?.applicationContext?.let { context ->
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancelAll()
        }
    }

    private fun saveAlarmInfo(context: Context, id: Int, title: String, message: String, triggerAtMillis: Long)
    {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Example: id 7 with title "Hi", message "Go" and trigger 5000 is stored under key
        // "alarm_7" as "Hi|Go|5000". A title or message containing "|" splits into more than three
        // parts, so restoreAlarms skips that entry.
        val alarmData = "$title|$message|$triggerAtMillis"
        prefs.edit().putString("alarm_$id", alarmData).apply()
    }

    private fun removeAlarmInfo(context: Context, id: Int)
    {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit().remove("alarm_$id").apply()
    }

    private fun restoreAlarms(context: Context)
    {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val all = prefs.all
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = System.currentTimeMillis()

        for ((key, value) in all)
        {
            if (!key.startsWith("alarm_")) continue
            // toInt throws on a key whose suffix is not a number.
            val id = key.removePrefix("alarm_").toInt()
            val parts = (value as String).split("|")
            if (parts.size != 3) continue
            val title = parts[0]
            val message = parts[1]
            val triggerAtMillis = parts[2].toLong()
            if (triggerAtMillis <= now)
            {
                prefs.edit().remove(key).apply() // 이미 지난 알람은 삭제
                continue
            }

            val intent = Intent(context, HbrwNotification::class.java).apply {
                putExtra("id", id)
                putExtra("title", title)
                putExtra("message", message)
            }

            val pendingIntent = PendingIntent.getBroadcast(
                context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // The stored entry is left as it is, so it remains available for a later boot.
            manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)

            Log.d("HbrwNotification", "Restored alarm $id")
        }
    }

    override fun onReceive(context: Context, intent: Intent)
    {
        Log.d("HbrwNotification", "onReceive: ${intent.action}")

        if (intent.action == Intent.ACTION_BOOT_COMPLETED)
        {
            // 리부팅 후 등록된 알람 복구
            restoreAlarms(context)
            return
        }

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel(context)

        // When extras are missing, the id falls back to 1001 and the text to defaults, so all such
        // broadcasts reuse one notification slot.
        val id = intent.getIntExtra("id", NOTIFICATION_ID)
        val title = intent.getStringExtra("title") ?: "Veldevik Games"
        val message = intent.getStringExtra("message") ?: "알람이 도착했습니다."
        deliverNotification(context, id, title, message)
    }

    private fun deliverNotification(context: Context, id: Int, title: String, message: String)
    {
        val packageName: String = context.packageName
        // Tapping the notification opens the app's launcher activity; using id as the request code
        // keeps each notification's PendingIntent distinct.
        val intentLaunch: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
        val contentIntent: PendingIntent = PendingIntent.getActivity(context, id, intentLaunch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // setAutoCancel removes the notification once it is tapped.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)

        notificationManager.notify(id, builder.build())
    }
}
