package com.galvivo.push

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles a received push (remote or local): decides whether it is shown while the app runs,
 * posts the notification and keeps the received ids for PushImpl.sendPushCallback.
 */
object PushConfig {
    const val TAG = "PushConfig"
    private const val SENDER_IDS = "push.sender_ids"

    /**
     * A remote payload may carry the whole push as JSON under "data"; its fields become extras.
     */
    @JvmStatic
    fun setReceiveDataNew(context: Context, extras: Intent): Intent {
        val data = extras.getStringExtra("data") ?: return extras
        runCatching {
            val json = JSONObject(data)
            json.keys().forEach { key -> extras.putExtra(key, json.optString(key)) }
        }
        return extras
    }

    /**
     * Marks whether the push is shown ("isRemotePushOperation"/"isLocalPushOperation": false while
     * the app is in front and the foreground setting of that kind is off) and records its id.
     */
    @JvmStatic
    fun setReceiveData(context: Context, intent: Intent?): Intent? {
        if (intent?.extras == null) return null
        val isRemote = intent.getBooleanExtra("isRemotePush", false)
        val enabledKey = if (isRemote) PushKeys.IS_REMOTE_ENABLED_ON_RUNNING else PushKeys.IS_LOCAL_ENABLED_ON_RUNNING
        val enabledOnRunning = Property.INSTANCE.getValue(enabledKey, "true").toBoolean()
        val operation = enabledOnRunning || !isForeground()
        intent.putExtra(if (isRemote) "isRemotePushOperation" else "isLocalPushOperation", operation)

        val received = runCatching { JSONArray(Property.INSTANCE.getValue(PushKeys.RECEIVED_PUSH, "[]")) }
            .getOrDefault(JSONArray())
        received.put(JSONObject().put("noticeID", noticeId(intent)).put("isRemotePush", isRemote))
        Property.INSTANCE.setValue(PushKeys.RECEIVED_PUSH, received.toString())
        Property.INSTANCE.writeProperties()
        return intent
    }

    /** Posts the notification that the push describes and counts it on the badge. */
    @JvmStatic
    fun setPushType(context: Context, intent: Intent) {
        NotificationRegister.createNotificationChannel(context)
        val title = intent.getStringExtra("title").orEmpty()
        val msg = intent.getStringExtra("msg").orEmpty()
        val bigmsg = intent.getStringExtra("bigmsg").orEmpty()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.apply { putExtras(intent) }
        val contentIntent = launch?.let {
            PendingIntent.getActivity(context, noticeId(intent), it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, NotificationRegister.CHANNEL_ID)
            else @Suppress("DEPRECATION") Notification.Builder(context))
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon)
            .setContentTitle(title)
            .setContentText(msg)
            .setTicker(intent.getStringExtra("ticker"))
            .setStyle(Notification.BigTextStyle().bigText(bigmsg.ifEmpty { msg }))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(noticeId(intent), notification)
        val badge = Property.INSTANCE.getValue(PushKeys.BADGE_COUNT, "0").toIntOrNull() ?: 0
        Property.INSTANCE.setValue(PushKeys.BADGE_COUNT, (badge + 1).toString())
        Property.INSTANCE.writeProperties()
        LoggerImpl.i(TAG, "notify ${noticeId(intent)}")
    }

    @JvmStatic
    fun clearBadge(context: Context) {
        Property.INSTANCE.setValue(PushKeys.BADGE_COUNT, "0")
        Property.INSTANCE.writeProperties()
    }

    /** Reports each recorded push once to the callback, with how many are left after it. */
    @JvmStatic
    fun sendReceivedPushWithCallback(pushCallback: PushImpl.PushCallback?) {
        if (pushCallback == null) return
        val received = runCatching { JSONArray(Property.INSTANCE.getValue(PushKeys.RECEIVED_PUSH, "[]")) }
            .getOrDefault(JSONArray())
        Property.INSTANCE.setValue(PushKeys.RECEIVED_PUSH, "[]")
        Property.INSTANCE.writeProperties()
        for (i in 0 until received.length()) {
            val push = received.getJSONObject(i)
            val remain = received.length() - i - 1
            if (push.optBoolean("isRemotePush")) pushCallback.onReceivedGCMPush(push.optInt("noticeID"), remain)
            else pushCallback.onReceivedLocalPush(push.optInt("noticeID"), remain)
        }
    }

    @JvmStatic
    fun loadSenderIDs(context: Context): Array<String> {
        val saved = Property.INSTANCE.getValue(SENDER_IDS, "")
        return if (saved.isEmpty()) arrayOf() else saved.split(",").toTypedArray()
    }

    @JvmStatic
    fun saveSenderIDs(context: Context, senderIds: Array<String>) {
        Property.INSTANCE.setValue(SENDER_IDS, senderIds.joinToString(","))
        Property.INSTANCE.setValue(PushKeys.FCM_SENDER_ID, senderIds.firstOrNull() ?: "")
        Property.INSTANCE.writeProperties()
    }

    /** noticeID arrives as an Int from a local push and as a number string from a remote one. */
    private fun noticeId(intent: Intent): Int =
        intent.extras?.get("noticeID")?.toString()?.toIntOrNull() ?: 0

    private fun isForeground(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
