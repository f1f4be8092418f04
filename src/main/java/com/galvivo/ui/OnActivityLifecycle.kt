package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle

/**
 * 액티비티의 라이프 사이클을 관찰하기 위한 콜백 클래스
 */
abstract class OnActivityLifecycle {
    /**
     * @param activity Activity
     * @param savedInstanceState Bundle?
     * @see android.app.Activity.onCreate
     */
    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * @param activity Activity
     * @see android.app.Activity.onDestroy
     */
    open fun onDestroy(activity: Activity) {}

    /**
     * @param activity Activity
     * @param outState Bundle
     * @see android.app.Activity.onSaveInstanceState
     */
    open fun onSaveInstanceState(activity: Activity, outState: Bundle) {}


    /**
     * @param activity Activity
     * @param savedInstanceState Bundle?
     * @param persistentState PersistableBundle?
     * @see android.app.Activity.onRestoreInstanceState
     */
    open fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {}

    /**
     * @param activity Activity
     * @param intent Intent?
     * @see android.app.Activity.onNewIntent
     */
    open fun onNewIntent(activity: Activity, intent: Intent?) {}

    /**
     * @return Boolean
     */
    open fun onBackPressed(): Boolean {
        // Returns false unless a subclass overrides it. Any observer that wants to act on a back
        // press must override this and return true itself.
        return false
    }

    /**
     * @see android.app.Activity.onStart
     * @param activity Activity
     */
    open fun onStart(activity: Activity) {}

    /**
     * @see android.app.Activity.onStop
     * @param activity Activity
     */
    open fun onStop(activity: Activity) {}

    /**
     * @see android.app.Activity.onRestart
     * @param activity Activity
     */
    open fun onRestart(activity: Activity) {}

    /**
     * @see android.app.Activity.onResume
     * @param activity Activity
     */
    open fun onResume(activity: Activity) {}

    /**
     * @see android.app.Activity.onWindowFocusChanged
     */
    open fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {}

    /**
     * @see android.app.Activity.onPause
     * @param activity Activity
     */
    open fun onPause(activity: Activity) {}

    /**
     * @see android.app.Activity.onActivityResult
     * @param activity Activity
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent
     */
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * @see android.app.Activity.onConfigurationChanged
     * @param activity Activity
     * @param newConfig Configuration
     */
    open fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}

    /**
     * Carries the new Configuration along with the multi-window flag, so an override can read the
     * new size without waiting for onConfigurationChanged. Does nothing by default.
     */
    open fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: Configuration) {}

    /**
     * @param activity Activity
     * @param requestCode Int
     * @param permissions Array<String>
     * @param grantResults IntArray
     */
    open fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    /**
     * Plain mutable flags on each observer instance. Both start false, and nothing in this class
     * sets or resets them. Whoever sets one also owns clearing it.
     */
    fun isCalledFinish() = isCalledFinish
    fun setCalledFinish(value: Boolean) { isCalledFinish = value }
    fun isRecreated() = isRecreated
    fun setRecreated(value: Boolean) { isRecreated = value }
    @get:JvmName("isCalledFinishValue") @set:JvmName("isCalledFinishValue")
    var isCalledFinish: Boolean = false
    @get:JvmName("isRecreatedValue") @set:JvmName("isRecreatedValue")
    var isRecreated: Boolean = false
}
