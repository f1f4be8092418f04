/*
 * Hosts a full-screen activity whose behaviour comes from an OnActivityLifecycle listener
 * registered before launch. launch and launchForResult store the listener in a shared SparseArray
 * under a random index, put that index in the intent extras, and start the activity on the main
 * thread. Each lifecycle override looks the listener up by that index and forwards the call.
 * onCreate finishes the activity when no listener is found. onDestroy removes the entry unless the
 * listener reports a recreate, so the recreated instance finds the same listener.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.SparseArray
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.core.Configuration
import com.galvivo.core.HiveContext
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.ui.common.controller.HiveUiOrientationController
import com.galvivo.ui.common.controller.HiveUiOrientationHelper
import java.security.SecureRandom

/**
 * Open, and implements HiveUiOrientationController by passing lock and unlock to
 * orientationHelper.
 */
open class HiveUiActivity : AppCompatActivity(), HiveUiOrientationController {
    private val tag = "HiveUiActivity"

    /**
     * Assigned in onCreate. finish, lockOrientation and unlockOrientation throw if they run before
     * that assignment.
     */
    lateinit var orientationHelper: HiveUiOrientationHelper

    /**
     * Set true only when the intent asks for a non-clear background, on the same path that calls
     * the Util cutout setters.
     */
    var hasCutoutLetterbox = false

    /**
     * Lazy, so the intent is read on first use. 0 is the fallback when the extra is missing.
     */
    private val activityIndex: Int by lazy {
        intent.getIntExtra(HIVE_UI_ACTIVITY_INDEX, 0)
    }

    // Fixed and reverse orientations are requested as their sensor variants; others pass through.
    private fun setOrientation(orientation: Int) {
        // Any throwable from the request is logged and swallowed, so onCreate carries on.
        try {
            val parsedOrientation: Int = when (orientation) {
                // E.g. LANDSCAPE and REVERSE_LANDSCAPE both become SENSOR_LANDSCAPE, so either
                // landscape side follows the sensor.
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                else -> orientation
            }
            this.setRequestedOrientation(parsedOrientation)
        } catch (e: Throwable) {
            Logger.w(tag, "$tag ${hashCode()} - setOrientation() failed: $e")
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        Logger.d(tag, "$tag ${hashCode()} - attachBaseContext()")

        newBase ?: return

        // Wraps the base context with Configuration.gameLanguage before the activity uses it, so
        // resources are read through the wrapped context.
        super.attachBaseContext(
            HiveContext.wrap(newBase, Configuration.gameLanguage)
        )
    }

    override fun finish() {
        Logger.d(tag, "$tag ${hashCode()} - finish()")

        // Marks the listener before super.finish, so the flag is already set when the later pause,
        // stop and destroy callbacks reach it.
        HiveUiActivityListenerArray[activityIndex]?.also {
            it.setCalledFinish(true)
        }

        super.finish()

        // Turns off the close animation. API 34 and up uses overrideActivityTransition; older
        // versions use overridePendingTransition.
        if (SDK_INT >= VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }

        orientationHelper.destroy()
    }

    override fun lockOrientation(targetOrientation: Int) {
        orientationHelper.lock(targetOrientation)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(tag, "$tag ${hashCode()} - onActivityResult($requestCode, $resultCode, $data)")

        // The listener sees the result before the dispatch in super.
        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onActivityResult(this, requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        Logger.d(tag, "$tag ${hashCode()} - onBackPressed()")

        // The registered callback asks the listener; without a listener the press is ignored.
        if (HiveUiActivityListenerArray[activityIndex] != null) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        Logger.d(tag, "$tag ${hashCode()} - onConfigurationChanged()")

        super.onConfigurationChanged(newConfig)

        // Copies the new configuration into the resources, then overrides its locale with the game
        // language, so a system locale change does not replace it.
        resources.configuration.setTo(newConfig)
        resources.configuration.setLocale(HiveContext.localeOf(Configuration.gameLanguage))

        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onConfigurationChanged(this, newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(tag, "$tag ${hashCode()} - onCreate()")
        // Keeps the screen on while this window is shown.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val orientation = intent.getIntExtra(HIVE_UI_ACTIVITY_ORIENTATION, 3)
        setOrientation(orientation)
        // The helper gets the raw extra, not the sensor variant passed to setRequestedOrientation.
        orientationHelper = HiveUiOrientationHelper(this, orientation)
        // The theme is chosen before super.onCreate, where the window takes its theme.
        if (intent.getBooleanExtra(IS_HIVE_UI_NOT_CLEAR_BACKGROUND, false)) {
            Util.setDisplayCutoutNever(window.decorView)
            Util.setOnDisplayCutoutNever(window.decorView)
            hasCutoutLetterbox = true
            setTheme(R.style.HiveNonClearTheme)
        } else {
            setTheme(R.style.HiveTheme)
            theme.applyStyle(R.style.Theme_Hive_AppCompat_Translucent, true)
        }

        // Layers the caller-named child style over the chosen theme. Passing false keeps
        // attributes the theme already set.
        theme.applyStyle(Resource.getHiveStyleId(this, intent.getStringExtra(HIVE_UI_ACTIVITY_CHILD_STYLE)), false)
        super.onCreate(savedInstanceState)

        // finish can run here only because orientationHelper was created above, since finish calls
        // orientationHelper.destroy.
        val onActivityLifecycle = HiveUiActivityListenerArray[activityIndex]
        if (onActivityLifecycle != null) {
            onActivityLifecycle.onCreate(this, savedInstanceState)
        } else {
            finish()
        }

        // Clears the recreate flag set by recreate() in the previous instance, so a later destroy
        // removes the entry.
        HiveUiActivityListenerArray[activityIndex]?.also {
            it.setRecreated(false)
        }

        if (SDK_INT >= VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }

        supportActionBar?.hide()
        Util.hideSystemUI(window)

        // When the listener's onBackPressed returns false, the callback disables itself and
        // dispatches again, so the next handler or the default back behaviour runs. It is never
        // re-enabled afterwards.
        onBackPressedDispatcher.addCallback(this) {
            Logger.d(tag, "$tag ${hashCode()} - onBackPressedDispatcher()")

            HiveUiActivityListenerArray[activityIndex]?.also {
                if (!it.onBackPressed()) {
                    isEnabled = false
                    this@HiveUiActivity.onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    }

    override fun onDestroy() {
        Logger.d(tag, "$tag ${hashCode()} - onDestroy()")

        val onActivityLifecycle = HiveUiActivityListenerArray[activityIndex]
        if (onActivityLifecycle != null) {
            onActivityLifecycle.onDestroy(this)

            // A recreating instance keeps its entry, so the next instance, started with the same
            // intent and index, finds the same listener.
            if (!onActivityLifecycle.isRecreated()) {
                HiveUiActivityListenerArray.delete(activityIndex)
            }
        }

        super.onDestroy()
    }

    @RequiresApi(VERSION_CODES.O)
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: android.content.res.Configuration) {
        Logger.d(tag, "$tag ${hashCode()} - onMultiWindowModeChanged()")

        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)

        // super runs first, then the listener, as in most of the forwarding overrides.
        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onMultiWindowModeChanged(this, isInMultiWindowMode, newConfig)
        }
    }

    override fun onNewIntent(intent: Intent) {
        Logger.d(tag, "$tag ${hashCode()} - onNewIntent()")

        super.onNewIntent(intent)

        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onNewIntent(this, intent)
        }
    }

    override fun onPause() {
        Logger.d(tag, "$tag ${hashCode()} - onPause()")

        // pause, stop and save notify the listener before super; the start-side callbacks notify
        // it after super.
        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onPause(this)
        }

        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Logger.d(tag, "$tag ${hashCode()} - onRequestPermissionsResult()")

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        }
    }

    override fun onRestart() {
        Logger.d(tag, "$tag ${hashCode()} - onRestart()")

        super.onRestart()

        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onRestart(this)
        }
    }

    /**
     * True only while the two-argument restore runs its super. This keeps the one-argument restore
     * from notifying the listener a second time.
     */
    private var isRestoringPersistentState = false

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        Logger.d(tag, "$tag ${hashCode()} - onRestoreInstanceState()")

        super.onRestoreInstanceState(savedInstanceState)

        if (!isRestoringPersistentState) {
            HiveUiActivityListenerArray[activityIndex]?.also {
                it.onRestoreInstanceState(this, savedInstanceState, null)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        Logger.d(tag, "$tag ${hashCode()} - onRestoreInstanceState()")

        isRestoringPersistentState = true
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        isRestoringPersistentState = false

        // The listener gets the persistent bundle here; the one-argument path passes null.
        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onRestoreInstanceState(this, savedInstanceState, persistentState)
        }
    }

    override fun onResume() {
        Logger.d(tag, "$tag ${hashCode()} - onResume()")

        super.onResume()

        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onResume(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger.d(tag, "$tag ${hashCode()} - onSaveInstanceState()")

        // The listener writes its state into outState before super saves the view hierarchy.
        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onSaveInstanceState(this, outState)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        Logger.d(tag, "$tag ${hashCode()} - onStart()")

        super.onStart()

        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onStart(this)
        }
    }

    override fun onStop() {
        Logger.d(tag, "$tag ${hashCode()} - onStop()")

        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onStop(this)
        }

        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger.d(tag, "$tag ${hashCode()} - onWindowFocusChanged() $hasFocus")

        super.onWindowFocusChanged(hasFocus)

        // The system bars are hidden again on each focus gain, not only in onCreate.
        if (hasFocus) {
            Util.hideSystemUI(window)
        }

        HiveUiActivityListenerArray[activityIndex]?.also {
            it.onWindowFocusChanged(this, hasFocus)
        }
    }

    override fun recreate() {
        Logger.d(tag, "$tag ${hashCode()} - recreate()")

        // Marks the listener before super.recreate, so this instance's onDestroy sees isRecreated
        // and keeps the entry. The new instance's onCreate clears the flag.
        HiveUiActivityListenerArray[activityIndex]?.also {
            it.setRecreated(true)
        }
        super.recreate()
    }

    override fun unlockOrientation() {
        orientationHelper.unlock()
    }

    companion object {
        /**
         * Private, and the launcher always overwrites it, so callers cannot choose the index.
         */
        private const val HIVE_UI_ACTIVITY_INDEX = "hive_ui_activity_index"

        const val HIVE_UI_ACTIVITY_CUSTOM_CLASS = "hive_ui_activity_custom_class"

        const val HIVE_UI_ACTIVITY_CHILD_STYLE = "hive_ui_activity_child_style"

        const val HIVE_UI_ACTIVITY_ORIENTATION = "hive_ui_activity_orientation"

        const val IS_HIVE_UI_NOT_CLEAR_BACKGROUND = "hive_ui_clear_background"

        /**
         * Process-wide registry from launch index to listener. Entries are added at launch and
         * removed in onDestroy.
         */
        private val HiveUiActivityListenerArray = SparseArray<OnActivityLifecycle>()

        /**
         * Draws from 0 to 65499 and draws again on a collision. E.g. if 42 is taken, it recurses
         * until a free index comes up.
         */
        private fun getUniqueIndex(): Int {
            val index = SecureRandom().nextInt(65500)
            return if (HiveUiActivityListenerArray[index] != null) getUniqueIndex() else index
        }

        private fun innerLaunchForResult(
            context: Context,
            intent: Intent?,
            requestCode: Int?,
            onActivityLifecycle: OnActivityLifecycle,
        ) {
            val index = getUniqueIndex()
            HiveUiActivityListenerArray.append(index, onActivityLifecycle)

            // Copies the caller's intent, so the extras added below do not change the caller's
            // object.
            val newIntent = if (intent != null) Intent(intent) else Intent()
            // When the custom-class extra is true, the component the caller set is kept. Otherwise
            // the background extra picks the class.
            if (!newIntent.getBooleanExtra(HIVE_UI_ACTIVITY_CUSTOM_CLASS, false)) {
                if (newIntent.getBooleanExtra(IS_HIVE_UI_NOT_CLEAR_BACKGROUND, false)) {
                    newIntent.setClass(context, HiveUiNonClearActivity::class.java)
                } else {
                    newIntent.setClass(context, HiveUiActivity::class.java)
                }
            }
            // NEW_TASK lets a non-Activity context, such as an application context, start the
            // activity.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            newIntent.putExtra(HIVE_UI_ACTIVITY_INDEX, index)
            // Keeps any orientation the caller already put in the intent. Only a missing one is
            // filled from Util.getSystemScreenOrientation, which gets the Activity when the
            // context is one, plus Configuration.hiveOrientation.
            newIntent.putExtra(
                HIVE_UI_ACTIVITY_ORIENTATION,
                newIntent.getIntExtra(
                    HIVE_UI_ACTIVITY_ORIENTATION,
                    Util.getSystemScreenOrientation(context as? Activity, Configuration.hiveOrientation)
                )
            )

            // The for-result path needs both an Activity and a request code. Every other case
            // posts a plain start to the main looper, so launch can be called from any thread.
            if (context is Activity && requestCode != null) {
                context.runOnUiThread {
                    context.startActivityForResultCatching(newIntent, requestCode)
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    context.startActivityCatching(newIntent)
                }
            }
        }

        /**
         * The launch overloads never request a result, even when the context is an Activity.
         */
        fun launch(context: Context, onActivityLifecycle: OnActivityLifecycle) {
            innerLaunchForResult(context, intent = null, requestCode = null, onActivityLifecycle)
        }

        fun launch(
            context: Context,
            intent: Intent? = null,
            onActivityLifecycle: OnActivityLifecycle,
        ) {
            innerLaunchForResult(context, intent, requestCode = null, onActivityLifecycle)
        }

        fun launchForResult(
            activity: Activity,
            intent: Intent? = null,
            requestCode: Int,
            onActivityLifecycle: OnActivityLifecycle,
        ) {
            // The listener is registered before the start is posted, so it exists by the time the
            // activity's onCreate looks it up.
            innerLaunchForResult(activity, intent, requestCode, onActivityLifecycle)
        }
    }
}
