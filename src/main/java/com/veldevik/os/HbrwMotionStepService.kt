/*
 * Runs a foreground service that listens to the hardware step counter and passes each reading to
 * HbrwMotionSharedPreference.checkStepDaily. A start action checks HbrwMotion availability and
 * permission, registers the sensor listener, enters foreground with a silent low-priority
 * notification, and asks HbrwMotionStepScheduler to set a next time. A stop action leaves
 * foreground, unregisters the listener and stops the service. The notification's title, text and
 * optional large-icon URL come from stored preferences. When an icon URL is stored, the icon is
 * loaded later and the same notification is reposted with it.
 */
package com.veldevik.os

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.veldevik.sdk.R

private const val CHANNEL_ID = "dvc_motion_step_service"

/**
 * Both startForeground and the later notify use this one ID, so the icon update replaces the
 * foreground notification instead of adding a second one.
 */
private const val NOTIFICATION_ID = 1005

private const val NOTIFICATION_CATEGORY_NAME = "Dragon"

private const val CONTEXT_TITLE_KEY = "dvc_motion_step_context_title"

private const val CONTEXT_TEXT_KEY = "dvc_motion_step_context_text"

private const val ICON_URL_KEY = "dvc_motion_step_icon_url"

class HbrwMotionStepService : Service(), SensorEventListener {
    companion object {
        const val ACTION_START_SERVICE = "ACTION_START_SERVICE"
        const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
    }

    /**
     * Set by registerListener and read by unregisterListener. It stays null if the service stops
     * before a successful start, and the safe call then makes unregistering do nothing.
     */
    private var mSensorManager: SensorManager? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A null intent or any other action does nothing and falls through to START_STICKY. A
        // sticky restart by the system delivers a null intent, so it lands here.
        when (intent?.action) {
            ACTION_STOP_SERVICE -> stopService()
            ACTION_START_SERVICE -> {
                // Stopping right after startForeground, and returning START_NOT_STICKY, keeps the
                // system from recreating a service that cannot count steps.
                if (HbrwMotion.isAvailable(this).not() || HbrwMotion.checkPermission(this).not()) {
                    // The service enters foreground with the normal notification even on this
                    // failing path, so the stopForeground call in stopService always follows a
                    // startForeground.
                    enterForegroundBeforeStop()
                    stopService()
                    return START_NOT_STICKY
                }
                registerListener()
                pushNotificationToStartForeground()
                // The next scheduled time is only set after a successful start.
                HbrwMotionStepScheduler.setScheduleNextTime(this)
            }
        }
        return START_STICKY
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun makeNotificationChannel(): NotificationChannel {
        // Minimum importance, no badge, no bubbles and secret lockscreen visibility keep the
        // ongoing notification as quiet as possible. The bubble setting only exists from Q.
        val notificationChannel = NotificationChannel(CHANNEL_ID, NOTIFICATION_CATEGORY_NAME, NotificationManager.IMPORTANCE_MIN).apply {
            this.setShowBadge(false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.setAllowBubbles(false)
            }
            this.lockscreenVisibility = Notification.VISIBILITY_SECRET
        }
        return notificationChannel
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationBuilder(): NotificationCompat.Builder {
        // The explicit component names the activity directly, in the package read from a string
        // resource, so tapping the notification needs no intent resolution.
        val componentName = ComponentName(getString(R.string.PACKAGE_NAME), "org.cocos2dx.lua.AppActivity")
        val intent = Intent()
            .apply {
                this.component = componentName
            }
        val pendingIntent = TaskStackBuilder
            .create(this).run {
                this.addNextIntentWithParentStack(intent)
                // FLAG_UPDATE_CURRENT refreshes the existing intent for request code 0.
                // FLAG_IMMUTABLE satisfies the mutability flag that newer releases demand.
                this.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        // When nothing is stored, these fixed strings are used, for both the normal and the
        // stopping path.
        val title = HbrwMotionSharedPreference.read(this, CONTEXT_TITLE_KEY) ?: "Walking with dragon"
        val contextText = HbrwMotionSharedPreference.read(this, CONTEXT_TEXT_KEY) ?: "You are walking with dragon :D"

        return NotificationCompat.Builder(this, CHANNEL_ID).apply {
            this.setSmallIcon(R.drawable.ic_c2s_notification_small_icon)
            this.setContentTitle(title)
            this.setContentText(contextText)
            this.setContentIntent(pendingIntent)
            this.setSilent(true)
            this.setOngoing(true)
            this.setPriority(NotificationCompat.PRIORITY_MIN)
        }
    }

    private fun pushNotificationToStartForeground() {
        // Below O this returns at once, so on those releases the service never enters foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val notificationChannel = makeNotificationChannel()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val builder = createNotificationBuilder()
        // Foreground is entered before any icon fetch, so a slow or failing network load cannot
        // delay startForeground.
        startForegroundNotification(builder)

        // From API 33, without POST_NOTIFICATIONS the icon update could not be posted, so the load
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return

        // With no stored URL, the notification keeps only its small icon.
        val url = HbrwMotionSharedPreference.read(this, ICON_URL_KEY) ?: return

        GlideApp.with(this).run {
            this.asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The captured builder already holds title, text and intent, so adding the
                        // icon and notifying with NOTIFICATION_ID updates the foreground
                        // notification in place.
                        builder.setLargeIcon(resource)
                        notificationManager.notify(NOTIFICATION_ID, builder.build())
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // A failed load leaves the notification without a large icon.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                    }
                })
        }
    }

    private fun registerListener() {
        mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        mSensorManager?.registerListener(
            this,
            mSensorManager!!.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    private fun unregisterListener() {
        mSensorManager?.unregisterListener(this)
    }

    private fun enterForegroundBeforeStop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(makeNotificationChannel())
        startForegroundNotification(createNotificationBuilder())
    }

    private fun startForegroundNotification(builder: NotificationCompat.Builder) {
        val notification = builder.build()
        // From API 34 a foreground service must state its type, and the health type is passed
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
            )
        } else {
            startForeground(
                NOTIFICATION_ID,
                notification
            )
        }
    }

    private fun stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // REMOVE takes the last notification away when the service stops being
            // foreground.
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        unregisterListener()
        stopSelf()
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        // The first value of a step-counter event is a running total since the last reboot. It is
        // turned into a Long before being stored.
        if (sensorEvent.sensor.type == Sensor.TYPE_STEP_COUNTER) {
            val value = sensorEvent.values?.firstOrNull()
            if (value != null) {
                HbrwMotionSharedPreference.checkStepDaily(this, value.toLong())
                // Each reading is also logged under the tag KAMI.
                Log.d("KAMI", "service step count : $value")
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
}
