package com.veldevik.os

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.veldevik.util.HbrwLog

/**
 * Foreground Service that keeps MediaProjection alive while recording.
 * Displays a non-intrusive ongoing notification so the user knows the screen is being recorded.
 */
class HbrwCaptureService : Service() {
    companion object {
        private const val TAG = "HbrwCaptureService"
        private const val CHANNEL_ID = "hbrw_capture_channel"
        /**
         * A fixed ID, so repeated starts replace one notification.
         */
        private const val NOTIFICATION_ID = 999

        fun startService(context: Context) {
            val intent = Intent(context, HbrwCaptureService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26, a service started this way must call startForeground promptly,
                // which onStartCommand does.
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stopService(context: Context) {
            val intent = Intent(context, HbrwCaptureService::class.java)
            context.stopService(intent)
        }
    }

    /**
     * Start-only service; binding is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Creates the notification channel on Oreo+.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Screen Capture Channel",
                NotificationManager.IMPORTANCE_LOW // IMPORTANCE_LOW to display a silent, discreet notification
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    override fun onCreate() {
        super.onCreate()
        HbrwLog.d(TAG, "Service onCreate")
        createNotificationChannel()
    }

    /**
     * Builds and posts the persistent foreground notification tray alert.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        HbrwLog.d(TAG, "Service onStartCommand")

        // Built on every start command, so the notification is always reposted.
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Screen Recording")
            .setContentText("Recording in progress...")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ (API 29): starts in the foreground with the media projection service type
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        // Not recreated after the process dies, since a projection cannot resume without fresh
        // user consent.
        return START_NOT_STICKY
    }
}
