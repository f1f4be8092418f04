/*
 * Sets up Google base support at startup. When Firebase Messaging classes are present, it
 * registers FCM as the extension remote push handler. It then installs the module's provider and
 * registers the module with HiveModuleManager.
 */
package com.galvivo

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.google.firebase.messaging.FirebaseMessaging
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googlebase.HiveModuleGoogleBase
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushImpl
import com.galvivo.push.fcm.Fcm

class GoogleBaseInitializer : Initializer<GoogleBaseInitializer> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }

    override fun create(context: Context): GoogleBaseInitializer {
        // Use FCM only when the Firebase Messaging classes are available.
        runCatching { FirebaseMessaging::class.java }.onSuccess {
            BaseRemotePush.setExtensionRemotePush(Fcm(Configuration.context.applicationContext, PushImpl.RemotePushType.FCM))
        }
        // installProvider runs inside apply, so discover receives a module whose provider is
        // already installed.
        HiveModuleManager.discover(HiveModuleGoogleBase().apply { installProvider(context) })
        return this
    }
}
