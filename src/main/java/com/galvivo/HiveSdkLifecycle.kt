/*
 * Forwards activity lifecycle callbacks and SDK events (sign-in, sign-out, reset, initialization,
 * setup) from one singleton to the auth, provider-adapter, push, platform-helper and configuration
 * modules. Each activity callback calls those modules in a fixed order. onCreate also remembers
 * the latest activity. On the first onCreate only, it wraps the default uncaught exception handler
 * so that analytics gets an onPause for that activity before the crash is passed on.
 */
package com.galvivo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.os.Process

import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.push.PushImpl
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

import unnamed.ErrorLogger
import java.lang.ref.WeakReference

object HiveSdkLifecycle : OnActivityLifecycle(), HiveLifecycle.HiveLifecycleListener {
    /**
     * Held weakly so the crash handler can reach the most recently created activity without
     * keeping it alive. It is overwritten on every onCreate.
     */
    private var crashActivity: WeakReference<Activity>? = null
    /**
     * Stops handlers from stacking: without it, each onCreate would wrap the SDK's own previous
     * handler again.
     */
    private var crashHandlerInstalled = false
    override fun onAgreement() {
        super.onAgreement()
    }

    override fun onNetworkAvailable(isAvailable: Boolean) {
        super.onNetworkAvailable(isAvailable)
    }

    /**
     * Sign-in and sign-out only notify push, and the account argument is not passed on.
     */
    override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
        PushImpl.onLogin()
    }

    override fun onSignOut() {
        PushImpl.onLogout()
    }

    override fun onProcessUri(uri: String) {
        super.onProcessUri(uri)
    }

    override fun onRestoreInstanceState(
        activity: Activity,
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {

    }

    /**
     * Legacy AuthImpl is notified before AuthV4Impl, then the two adapters, then push. onStop uses
     * the same order.
     */
    override fun onStart(activity: Activity) {
        AuthImpl.onStart(activity)
        AuthV4Impl.onStart(activity)

        AuthV4ProviderAdapter.onActivityStarted()
        SocialV4ProviderAdapter.onActivityStarted()
        PushImpl.onStart(activity)
    }

    override fun onResume(activity: Activity) {
        // Looked up on every resume. If the GoogleBase module is absent, the safe cast gives null
        // and only the advertising ID refresh is skipped.
        val googleBase = HiveModuleManager.getHiveModule(GoogleBase::class.java.name) as? GoogleBase
        googleBase?.getAdvertisingClientInfo(activity) { id, isLimitAdTracking ->
            Android.updateAdvertisingId(id, isLimitAdTracking)
        }

        AuthV4ProviderAdapter.onActivityResumed(activity)
        SocialV4ProviderAdapter.onActivityResumed(activity)
        PushImpl.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        PushImpl.onPause(activity)
    }

    override fun onStop(activity: Activity) {
        AuthImpl.onStop(activity)
        AuthV4Impl.onStop(activity)

        AuthV4ProviderAdapter.onActivityStopped()
        SocialV4ProviderAdapter.onActivityStopped()
        PushImpl.onStop(activity)
    }

    /**
     * Clears only the in-memory state of the two auth implementations.
     */
    override fun onReset() {
        AuthImpl.memoryReset()
        AuthV4Impl.memoryReset()
    }

    /**
     * Both this and onSetupFinished initialize push with HiveLifecycle's most recent account, but
     * only the setup path checks the age gate first.
     */
    override fun onInitializeFinished() {
        ConfigurationImpl.getUseHercules()
        PushImpl.initialize(HiveLifecycle.getRecentHiveAccount())
    }

    override fun onSetupFinished() {
        ConfigurationImpl.getUseHercules()
        // 만 13세 미만인 경우 푸시 초기화하지 않음
        if (!ConfigurationImpl.getAgeGateU13("deviceToken")) {
            PushImpl.initialize(HiveLifecycle.getRecentHiveAccount())
        }
    }

    override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {

    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // AuthImpl takes Array<String?>, so the spread copies the permissions into a new
        // nullable-typed array. PlatformHelperImpl receives the original array.
        AuthImpl.onRequestPermissionsResult(
            activity,
            requestCode,
            arrayOf<String?>(*permissions),
            grantResults
        )
        PlatformHelperImpl.onRequestPermissionsResult(
            activity,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // The window is read with a safe call, so a null decor view is passed on when the activity
        // has no window.
        Util.setOnSystemUiVisibilityChangeListener(activity.window?.decorView)
        Configuration.setContext(activity)
        PushImpl.onCreate(activity, savedInstanceState)
        AuthV4ProviderAdapter.onActivityCreated(activity, savedInstanceState)
        SocialV4ProviderAdapter.onActivityCreated(activity, savedInstanceState)

        // Assigned before the installed check, so an already-installed handler still reports
        // against the newest activity.
        crashActivity = WeakReference(activity)
        if (crashHandlerInstalled) return
        crashHandlerInstalled = true

        // check if the activity has uncaught exception handler
        val exceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        // set default UncaughtExceptionHandler
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            crashActivity?.get()?.let { current ->
                (HiveModuleManager.getHiveModule(HiveAnalytics::class.java.name) as? HiveAnalytics)?.onPause(
                    current
                )
            }
            // With no earlier handler, the stack trace is printed and the process is killed, so
            // the app does not keep running after an uncaught exception.
            exceptionHandler?.uncaughtException(t, e) ?: run {
                // Run default exception handle if not provided by activity
                e.printStackTrace()

                Process.killProcess(Process.myPid())
                System.exit(0)
                ErrorLogger.d("System.exit returned normally, while it was supposed to halt JVM.")
            }
        }
    }

    override fun onDestroy(activity: Activity) {
        PushImpl.onDestroy(activity)

        AuthV4ProviderAdapter.onActivityDestroyed()
        SocialV4ProviderAdapter.onActivityDestroyed()

        // Runs on every activity's destroy, not only the last one.
        HiveLifecycle.unregisterNetworkCallback()
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {

    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        AuthV4ProviderAdapter.onActivitySaveInstanceState(outState)
        SocialV4ProviderAdapter.onActivitySaveInstanceState(outState)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // All four modules receive each result whatever its request code. Only AuthImpl and
        // PlatformHelperImpl are given the activity.
        AuthImpl.onActivityResult(activity, requestCode, resultCode, data)
        PlatformHelperImpl.onActivityResult(activity, requestCode, resultCode, data)
        AuthV4ProviderAdapter.onActivityResult(requestCode, resultCode, data)
        SocialV4ProviderAdapter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onMultiWindowModeChanged(
        activity: Activity,
        isInMultiWindowMode: Boolean,
        newConfig: android.content.res.Configuration
    ) {

    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        // A null intent is passed through unchanged to all three receivers.
        AuthV4ProviderAdapter.onActivityNewIntent(intent)
        SocialV4ProviderAdapter.onActivityNewIntent(intent)
        PushImpl.onNewIntent(activity, intent)
    }

    override fun onRestart(activity: Activity) {

    }
}
