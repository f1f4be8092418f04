/*
 * Keeps the most recent activity and passes host activity lifecycle calls on to registered
 * OnActivityLifecycle listeners. The host calls the static on* methods from its own activity
 * callbacks. onCreate, onStart, onRestart and onResume store the passed activity as recentActivity
 * before dispatching. onCreate also applies the Hive theme style and registers one shared
 * Application callback that turns concurrent-user logging on and off. It also initializes
 * EmojiCompat when that library is on the classpath. Listeners live in one shared set, changed
 * only through the register and unregister methods.
 */
package com.galvivo

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import androidx.emoji2.text.EmojiCompat
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import kotlin.jvm.JvmStatic

object HiveActivity {

    /**
     * 콜백을 전달할 동적 멤버 변수
     */
    private val onActivityLifecycleList = mutableSetOf<OnActivityLifecycle>()

    /**
     * One instance is reused for every registration, so the unregister call in onCreate finds and
     * removes the one added earlier.
     */
    private val hiveActivityLifecycleCallbacks = HiveActivityLifecycleCallbacks()

    /**
     * Reading this before any onCreate, onStart, onRestart or onResume has stored an activity
     * throws, because recentActivity is lateinit, so check isActivityInitialized first.
     */
    fun getRecentActivity(): Activity = recentActivity
    fun setRecentActivity(value: Activity) { recentActivity = value }
    /**
     * 최근 액티비티 유지 변수
     * @hide
     */
    @set:JvmName("recentActivityValue")
    @get:JvmName("recentActivityValue")
    lateinit var recentActivity: Activity

    /**
     * True once recentActivity has been assigned; it never returns to false, since a lateinit
     * field cannot be cleared.
     */
    fun isActivityInitialized(): Boolean = isActivityInitialized
    /**
     * 초기화 여부 확인
     */
    @get:JvmName("isActivityInitializedValue")
    @JvmStatic
    val isActivityInitialized: Boolean
        get() = ::recentActivity.isInitialized

    /**
     * Activity 이벤트에서 Theme 변경
     */
    @JvmStatic
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d("[HiveActivity] onCreate")
        // Stored first so the listeners called below, and any code they reach, see this activity
        // as the recent one.
        recentActivity = activity

        // Passing true for force lets the Hive style's attributes override the same attributes
        // already set in the activity theme.
        activity.theme.applyStyle(
            Resource.getHiveStyleId(activity),
            true
        )

        // Application Lifecycle 은 공유 받음
        activity.application.unregisterActivityLifecycleCallbacks(hiveActivityLifecycleCallbacks)
        // Removing before adding means the application holds this callback at most once, even when
        // onCreate runs for several activities or runs more than once.
        activity.application.registerActivityLifecycleCallbacks(hiveActivityLifecycleCallbacks)

        onActivityLifecycleList.forEach {
            it.onCreate(activity, savedInstanceState)
        }

        // 이모티콘 초기화
        runCatching {
            // Referencing the class throws if the emoji2 library is absent at runtime, and
            // runCatching turns that into a failure, so EmojiCompat.init runs only when the class
            // loads.
            EmojiCompat::class.java
        }.onSuccess {
            // 이모티콘 초기화
            EmojiCompat.init(activity.applicationContext)
        }
    }

    /**
     * onNewIntent 콜백
     */
    @JvmStatic
    fun onNewIntent(activity: Activity, intent: Intent?) {
        Logger.d("[HiveActivity] onNewIntent")
        onActivityLifecycleList.forEach {
            it.onNewIntent(activity, intent)
        }
    }

    /**
     * onActivityResult 콜백
     */
    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("[HiveActivity] onActivityResult")
        onActivityLifecycleList.forEach {
            it.onActivityResult(activity, requestCode, resultCode, data)
        }

    }

    /**
     * Activity onRestoreInstanceState 콜백
     */
    @JvmStatic
    fun onRestoreInstanceState(
        activity: Activity,
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
        Logger.d("[HiveActivity] onRestoreInstanceState")
        onActivityLifecycleList.forEach {
            it.onRestoreInstanceState(activity, savedInstanceState, persistentState)
        }
    }

    /**
     * Activity onRequestPermissionsResult 콜백
     */
    @JvmStatic
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.d("[HiveActivity] onRequestPermissionsResult")
        onActivityLifecycleList.forEach {
            it.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        }
    }

    /**
     * Activity onConfigurationChanged 콜백
     */
    @JvmStatic
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d("[HiveActivity] onConfigurationChanged")
        onActivityLifecycleList.forEach {
            it.onConfigurationChanged(activity, newConfig)
        }
        // Sent after every listener has handled the change, so each configuration change produces
        // one device info log.
        AnalyticsImpl.sendDeviceInfoLog()
    }

    /**
     * onResume 콜백
     */
    @JvmStatic
    fun onResume(activity: Activity) {
        Logger.d("[HiveActivity] onResume")
        // 현재 Activity 를 갱신
        recentActivity = activity
        // As in onStart and onRestart, recentActivity is updated before the listeners run, so it
        // already points at the activity now coming forward.
        onActivityLifecycleList.forEach {
            it.onResume(activity)
        }
    }

    /**
     * onPause 콜백
     */
    @JvmStatic
    fun onPause(activity: Activity) {
        Logger.d("[HiveActivity] onPause")
        onActivityLifecycleList.forEach {
            it.onPause(activity)
        }
    }

    /**
     * onStop 콜백
     */
    @JvmStatic
    fun onStop(activity: Activity) {
        Logger.d("[HiveActivity] onStop")
        onActivityLifecycleList.forEach {
            it.onStop(activity)
        }
    }

    /**
     * onRestart 콜백
     */
    @JvmStatic
    fun onRestart(activity: Activity) {
        Logger.d("[HiveActivity] onRestart")
        // 현재 Activity 를 갱신
        recentActivity = activity
        onActivityLifecycleList.forEach {
            it.onRestart(activity)
        }
    }

    /**
     * onStart 콜백
     */
    @JvmStatic
    fun onStart(activity: Activity) {
        Logger.d("[HiveActivity] onStart")
        // 현재 Activity 를 갱신
        recentActivity = activity
        onActivityLifecycleList.forEach {
            it.onStart(activity)
        }
    }

    /**
     * onDestroy 콜백
     */
    @JvmStatic
    fun onDestroy(activity: Activity) {
        Logger.d("[HiveActivity] onDestroy")
        onActivityLifecycleList.forEach {
            it.onDestroy(activity)
        }
    }

    /**
     * onSaveInstanceState 콜백
     */
    @JvmStatic
    fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        Logger.d("[HiveActivity] onSaveInstanceState")
        onActivityLifecycleList.forEach {
            it.onSaveInstanceState(activity, outState)
        }
    }

    /**
     * onMultiWindowModeChanged 콜백
     */
    @JvmStatic
    fun onMultiWindowModeChanged(
        activity: Activity,
        isInMultiWindowMode: Boolean,
        newConfig: Configuration
    ) {
        Logger.d("[HiveActivity] onMultiWindowModeChanged")
        onActivityLifecycleList.forEach {
            it.onMultiWindowModeChanged(activity, isInMultiWindowMode, newConfig)
        }
    }

    /**
     * onWindowFocusChanged 콜백
     */
    @JvmStatic
    fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        Logger.d("[HiveActivity] onWindowFocusChanged")
        onActivityLifecycleList.forEach {
            it.onWindowFocusChanged(activity, hasFocus)
        }
    }

    /**
     * @deprecated 24.3.0
     * 초기화 Context 가 설정되지 않았다면 설정하고 ContextWrapper 를 반환 한다.
     */
    @Suppress("DEPRECATION")
    @Deprecated("24.3.0")
    @JvmStatic
    fun attachBaseContext(newBase: Context): ContextWrapper {

        // Only the first context given is kept; later calls leave the stored init context
        // unchanged and just wrap newBase.
        if(HiveCoreInitializer.isInitContextInitialized() == false) {
            HiveCoreInitializer.setInitContext(newBase.applicationContext)
        }
        return ContextWrapper(newBase)
    }

    /**
     * 하이브 액티비티 생명 주기 콜백을 등록 한다.
     *
     * @param listener 액티비티 생명 주기 콜백
     */
    @JvmStatic
    fun registerHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {

        // The set ignores a listener that is already present, so registering twice still gives one
        // callback per event, and iteration follows registration order.
        onActivityLifecycleList += listener
    }

    /**
     * 하이브 액티비티 생명 주기 콜백을 제거 한다.
     *
     * @param listener 액티비티 생명 주기 콜백
     */
    @JvmStatic
    fun unregisterHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {

        // Removing a listener that was never registered does nothing.
        onActivityLifecycleList -= listener
    }

    /**
     * Registered on the Application in onCreate, so it receives events for every activity of the
     * app, not only those that call the static methods.
     */
    class HiveActivityLifecycleCallbacks: Application.ActivityLifecycleCallbacks{
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            // Runs on every activity start and turns concurrent-user logging on each time.
            AnalyticsImpl.activateConCurrentUserLog()
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            // getMyMemoryState fills this object with the current importance of this process.
            val appProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(appProcessInfo)
            // Logging is turned off only when the process is no longer reported as foreground at
            // the moment an activity stops; otherwise it stays on.
            if(appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                AnalyticsImpl.deactivateConcurrentUserLog()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
}
