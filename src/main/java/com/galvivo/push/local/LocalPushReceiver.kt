/*
 * Handles a fired local push: it drops the notice from stored resources, then, on a background
 * coroutine, passes a copy of the intent marked as not remote to PushConfig, sets the push type
 * and may rebroadcast the data to a given action.
 */
package com.galvivo.push.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalPushReceiver : BroadcastReceiver() {
    private val TAG = "LocalPushReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        // The receiver may run before the core set its context, so the application context is
        // stored for later use.
        val initContext = if(HiveCoreInitializer.isInitContextInitialized()) {
            HiveCoreInitializer.initContext
        } else {
            HiveCoreInitializer.initContext = context.applicationContext
            context.applicationContext
        }

        LoggerImpl.i(TAG, "Local RECEIVE Receive")
        with(intent.extras){
            if (this == null) return@with
            // A missing noticeID reads as 0.
            val noticeId = getInt("noticeID")
            PushResourceHandler.remove(initContext, noticeId)
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Working on a copy leaves the received intent unchanged.
            val remote = ((intent.clone() as Intent).apply { putExtra("isRemotePush", false) })
            val receiveData = PushConfig.setReceiveData(initContext, remote)
            if(receiveData == null) {
                LoggerImpl.w(TAG, "Push intent is null")
                return@launch
            }

            // When the flag is absent it counts as true.
            val isLocalPushOperation = receiveData.getBooleanExtra("isLocalPushOperation", true)
            // 받은 데이터가 로컬푸쉬에 대한 설정값이 아닐경우
            if (!isLocalPushOperation) {
                return@launch
            }

            LoggerImpl.i(TAG, "setPushType")
            PushConfig.setPushType(initContext, receiveData)

            receiveData.getStringExtra("broadcastAction")?.let { action ->
                if (action.isBlank()) return@let
                LoggerImpl.i(TAG, "start broadcasting")
                // The new intent carries every extra of receiveData; a missing or blank action
                // sends nothing.
                Intent(action).apply {
                    putExtras(receiveData)
                    LoggerImpl.i(TAG, "context.getPackageName() : ${initContext.packageName}")
                    initContext.sendBroadcast(this)
                }
            }
        }
    }
}
