/*
 * Creates the one channel that PushConfig.setPushType builds its notifications on: CHANNEL_ID,
 * named "Notice", at default importance.
 */
package com.galvivo.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** The notification channel that the pushes are posted on. */
object NotificationRegister {
    const val CHANNEL_ID = "hive_push_channel"

    @JvmStatic
    fun createNotificationChannel(context: Context) {
        // Channels exist only from Android 8.0 (API 26), so older devices need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Notice", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
}
