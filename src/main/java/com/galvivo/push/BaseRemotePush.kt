package com.galvivo.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.Push
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

/**
 * Base of the remote push services (FCM, ADM). PushImpl forwards the lifecycle and the agreement
 * changes to every instance; registerToken sends the stored token to the push server.
 */
open class BaseRemotePush(val context: Context, val remotePushType: PushImpl.RemotePushType) {
    var isEnablePush = false
    var isInitializedPush = false
    /** Set when a token could not be sent, so getRemotePush sends it again. */
    var isRequireSendToken = false
    var packageName: String = ""
    private var baseRemotePushContext: Context = context
    private var cachedAccount: HiveLifecycle.HiveAccount? = null

    fun getBaseRemotePushContext(): Context = baseRemotePushContext

    fun setBaseRemotePushContext(context: Context) {
        baseRemotePushContext = context
    }

    fun checkForAvailability(className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: Throwable) {
        false
    }

    open fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        this.cachedAccount = cachedAccount
        LoggerImpl.d(Push.TAG, "[$remotePushType] initialize")
    }

    open fun registerToken(remotePush: Push.RemotePush?, logMessage: String) {
        if (!isEnablePush) return
        val sent = PushNetwork.tokens(cachedAccount, remotePush, remotePushType, logMessage) { tokens ->
            isRequireSendToken = tokens.response.isFailure
            LoggerImpl.i(Push.TAG, "[$remotePushType] registerToken($logMessage) : ${tokens.response}")
        }
        if (!sent) isRequireSendToken = true
    }

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}
    open fun onDestroy() {}
    open fun onLogin() {}
    open fun onLogout() {}
    open fun onNewIntent(activity: Activity, intent: Intent?) {}
    open fun onPause(activity: Activity) {}
    open fun onResume(activity: Activity) {}
    open fun onStart(activity: Activity) {}
    open fun onStop(activity: Activity) {}

    companion object {
        /** Adds a remote push service that an initializer found (e.g. FCM). */
        @JvmStatic
        fun setExtensionRemotePush(remotePush: BaseRemotePush) {
            PushImpl.addRemotePushInstance(remotePush)
        }
    }
}
