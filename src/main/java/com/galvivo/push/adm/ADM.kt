/*
 * Wraps Amazon Device Messaging as a remote push provider on top of BaseRemotePush. Construction
 * records whether the ADM class is available; initialize then registers with ADM when needed and
 * marks push as initialized. The pause and resume hooks report foreground state to
 * ADMMessageHandler, and onDestroy unregisters.
 */
package com.galvivo.push.adm

import android.app.Activity
import android.content.Context
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushImpl
import com.galvivo.push.PushKeys
import com.galvivo.standalone.HiveLifecycle

/**
 * Amazon Device Messaging
 */
class ADM(context: Context, remotePushType: PushImpl.RemotePushType) : BaseRemotePush(context, remotePushType) {

    init {
        // When this is false, initialize returns right after the base call and ADM is never
        // touched.
        this.isEnablePush = checkForAvailability("com.amazon.device.messaging.ADM")
        packageName = "com.amazon.device.messaging.ADM"
    }

    override fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        super.initialize(cachedAccount)
        if (!isEnablePush) return

        try {
            LoggerImpl.d(Push.TAG, "AmazonPush initialize;")
            val adm = com.amazon.device.messaging.ADM(context)
            // On an unsupported device isInitializedPush stays false, so the lifecycle hooks below
            // do nothing.
            if (adm.isSupported) {
                //Amazon Device Messaging is supported on current device.
                LoggerImpl.d(Push.TAG, "AmazonPush adm isSupported true")
                // Registration also restarts when ADM holds an ID but the stored REGID_AMAZON
                // value is blank, so the stored key gets filled again.
                if(adm.registrationId == null || Property.INSTANCE.getValue(PushKeys.REGID_AMAZON).isNullOrBlank()) {
                    //Register for a ADM registration ID.
                    LoggerImpl.d(Push.TAG, "AmazonPush adm startRegister")
                    adm.startRegister()
                }
                // Set whether registration starts or ADM and the stored ID are both present, so
                // the pause, resume and destroy hooks do their work.
                this.isInitializedPush = true
            }
        }
        catch (ex: Exception) {
            // Any failure clears both flags, so the later hooks make no ADM calls.
            isEnablePush = false
            isInitializedPush = false
            LoggerImpl.d(Push.TAG, "AmazonPush initialize exception : " + ex)
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        if(isInitializedPush) {
            LoggerImpl.d(Push.TAG, "AmazonPush disablePush;")
            // The flag is cleared before unregistering, so a second onDestroy does not unregister
            // again.
            isInitializedPush = false
            val adm = com.amazon.device.messaging.ADM(context)
            adm.startUnregister()
        }
    }

    override fun onPause(activity: Activity) {
        if(isInitializedPush) {
            LoggerImpl.d(Push.TAG, "AmazonPush onPause;")
            ADMMessageHandler.setInBackground(true)
        }
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        if(isInitializedPush) {
            LoggerImpl.d(Push.TAG, "AmazonPush onResume;")
            ADMMessageHandler.setInBackground(false)
        }
    }

}
