/*
 * Handles incoming FCM messages and turns their data payload into Intent extras for PushConfig.
 * Messages carrying the uninstall-tracking key are dropped at once. A context is chosen, and the
 * shared init context is filled in if it is missing. Some extras are converted to numbers, and the
 * Intent then passes through PushConfig, which can end handling by returning null or by clearing
 * isRemotePushOperation. Otherwise the push type is set, and the data may be rebroadcast inside
 * this app. A notification payload is only logged.
 */
package com.galvivo.push.fcm

import android.content.Context
import android.content.Intent

import com.galvivo.core.HiveCoreInitializer
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushConfig

class MessagingService : FirebaseMessagingService() {
    private val TAG = "FirebaseMsgService"
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) return
        val context: Context
        // Reuses the shared init context when it exists. Otherwise it uses this service's
        // baseContext and stores its applicationContext for later callers.
        if (HiveCoreInitializer.isInitContextInitialized()) {
            context = HiveCoreInitializer.initContext
        } else {
            val baseContext = baseContext
            context = baseContext
            HiveCoreInitializer.initContext = baseContext.applicationContext
        }

        LoggerImpl.d(TAG, "From: " + remoteMessage.getFrom())
        // Check if message contains a data payload.
        val data = remoteMessage.getData()
        if (data.isNotEmpty()) {
            LoggerImpl.d(TAG, "Message data payload: $data")

            val extras = Intent()
            for (key in data.keys) {
                LoggerImpl.i(TAG, key + " = " + data[key])
                // Every data value is still a String at this point.
                extras.putExtra(key, data[key])
            }

            // Numeric fields are stored as Int; malformed values are ignored.
            try {
                // The conversions run in order inside one try, so a failure stops the ones after
                // it. For example, noticeID "12" becomes Int 12, but noticeID "abc" throws, which
                // leaves buckettype and bucketsize as Strings.
                extras.getStringExtra("noticeID")?.let { noticeID ->
                    extras.putExtra("noticeID", noticeID.toInt())
                }
                extras.getStringExtra("buckettype")?.let { bucketType ->
                    extras.putExtra("buckettype", bucketType.toInt())
                }
                extras.getStringExtra("bucketsize")?.let { bucketSize ->
                    extras.putExtra("bucketsize", bucketSize.toInt())
                }
            } catch (ignore: Throwable) {
            }
            // Marks the extras as coming from a remote message before PushConfig processes them.
            extras.putExtra("isRemotePush", true)

            // setReceiveDataNew runs first and its result feeds setReceiveData. A null result ends
            // handling.
            var receiveData: Intent? =
                PushConfig.setReceiveData(context, PushConfig.setReceiveDataNew(context, extras))
            if (receiveData == null) return
            // The default is true, so handling stops only when the flag is explicitly false.
            if (!receiveData.getBooleanExtra(
                    "isRemotePushOperation",
                    true
                )
            ) {
                return
            }
            LoggerImpl.i(TAG, "setPushType")
            // PUSH 타입 설정
            PushConfig.setPushType(context, receiveData)

            // Broadcast action을 통한 events 전달이 필요한 경우에 대한 정보 확인
            val broadcastAction = receiveData.getStringExtra("broadcastAction")
            // No broadcast is sent when the action is missing or blank.
            if (broadcastAction != null && !broadcastAction.isBlank()) {
                LoggerImpl.i(TAG, "start broadcasting : $broadcastAction")
                val broadcastIntent = Intent(broadcastAction)
                broadcastIntent.putExtras(receiveData)
                // Limits delivery to receivers in this app's own package.
                broadcastIntent.setPackage(context.packageName)
                LoggerImpl.i(TAG, "context.getPackageName() : " + context.packageName)
                context.sendBroadcast(broadcastIntent)
            }
        }

        // Check if message contains a notification payload.
        val notification = remoteMessage.notification
        if (notification != null) {
            LoggerImpl.d(TAG, "Message Notification Body: " + notification.body)
        }
    }
}
