/*
 * Screen helpers for orientation mapping, dp conversion, window size, hiding system bars and
 * padding around display cutouts. isPortrait and isLandscape compare the sides from getScreenSize,
 * and the UNDEFINED orientation mapping relies on that comparison. The only shared state is
 * systemUI, set through setSystemUI. getHiveUiFlags uses it when it is nonzero and otherwise falls
 * back to a default immersive flag set. The deprecated visibility helpers apply those flags and
 * re-apply them whenever the reported flags differ.
 */
package com.galvivo.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveOrientation
import unnamed.ExceptionLogger

object Util {
    private var systemUI = 0

    fun getSystemScreenOrientation(activity: Activity? = null, hiveOrientation: HiveOrientation): Int {
        // UNDEFINED locks to the sensor variant of the activity's current shape. Without an
        // activity it maps to SCREEN_ORIENTATION_BEHIND.
        return when (hiveOrientation) {
            HiveOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            HiveOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            HiveOrientation.UNDEFINED -> {
                if (activity == null) {
                    ActivityInfo.SCREEN_ORIENTATION_BEHIND
                } else if (isPortrait(activity)) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }
            HiveOrientation.ALL -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            HiveOrientation.SYSTEM -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    fun convertDpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    fun getFloat(context: Context, name: String): Float {
        @SuppressLint("DiscouragedApi")
        val id = context.resources.getIdentifier(name, "dimen", context.packageName)
        val typedValue = TypedValue()
        // resolveRefs set to true follows a dimen that points at another resource. The float is
        // then read from the resolved value.
        context.resources.getValue(id, typedValue, true)
        return typedValue.float
    }

    /**
     * @return 스크린 가로/세로 사이즈 ex)[720, 1280]
     */
    fun getScreenSize(activity: Activity): Point {
        // On API 30 and above, the size is the window bounds minus the navigation bar and cutout
        // insets. These insets are taken ignoring visibility, so hidden bars are still subtracted.
        // For example, bounds of 1080x2400 with a 126 px bottom bar give 1080x2274.
        val size = Point()
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val wm = activity.windowManager

            val displayMetrics = wm.currentWindowMetrics
            val insets = displayMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars()
                        or WindowInsets.Type.displayCutout()
            )
            val leftRight = insets.left + insets.right
            val topBotom = insets.top + insets.bottom

            val bounds = displayMetrics.bounds
            val windowWith = bounds.width() - leftRight
            val windowsHeight = bounds.height() - topBotom

            size[windowWith] = windowsHeight

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                // 회전 방향을 체크하여 가로세로를 뒤집을 필요가 없는건 뒤집지 않는다.
                val orientation = activity.resources.configuration.orientation

                // On API 31 and above, the sides are swapped when the configured orientation
                // disagrees with the measured shape. For example, landscape with 1080x2274 becomes
                // 2274x1080. Equal sides also swap.
                if ((orientation == Configuration.ORIENTATION_LANDSCAPE && windowsHeight >= windowWith) ||
                    (orientation == Configuration.ORIENTATION_PORTRAIT && windowWith >= windowsHeight)
                ) {
                    size[windowsHeight] = windowWith
                }
            }
        } else {
            (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getSize(size)
        }
        return size
    }

    /**
     * @return 시스템 UI 설정값
     */
    fun getSystemUI(): Int {
        return systemUI
    }

    fun hideSystemUI(window: Window?) {
        if (window == null) {
            Logger.w("[Util] hideSystemUI() window is null.")
            return
        }

        // Failures are logged, not thrown. Not fitting system windows lets content draw under the
        // bars, and a swipe shows the bars only for a short time.
        runCatching {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, window.decorView).also { controller ->
                controller.hide(
                    WindowInsetsCompat.Type.statusBars() or
                            WindowInsetsCompat.Type.navigationBars() or
                            WindowInsetsCompat.Type.displayCutout()
                )
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }.onFailure { e ->
            Logger.w("[Util] Failed hideSystemUI().\nMessage = ${e.message}")
        }
    }

    fun isLandscape(activity: Activity): Boolean {
        return !isPortrait(activity)
    }

    @Suppress("unused")
    fun isMobile(context: Context): Boolean {
        return !isTable(context)
    }

    fun isPortrait(activity: Activity): Boolean {
        val screenSize = getScreenSize(activity)
        // The strict comparison means a square screen counts as landscape.
        return screenSize.y > screenSize.x
    }

    fun isTable(context: Context): Boolean {
        val id = context.resources.getIdentifier(
            "com_galvivo_sdk_ui_is_tablet",
            "bool",
            context.packageName
        )
        return context.resources.getBoolean(id)
    }

    @TargetApi(Build.VERSION_CODES.P)
    fun setDisplayCutoutNever(rootView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The black background fills the padded area. The padding equals the cutout's safe
            // insets, and a null cutout leaves the padding as it was. Before the view is attached,
            // rootWindowInsets is null, and the resulting exception is caught and logged.
            rootView.setBackgroundColor(Color.BLACK)
            try {
                val insets = rootView.rootWindowInsets
                val cutoutOrNull = insets.displayCutout
                cutoutOrNull?.let { cutout ->
                    rootView.setPadding(
                        cutout.safeInsetLeft,
                        cutout.safeInsetTop,
                        cutout.safeInsetRight,
                        cutout.safeInsetBottom
                    )
                }
            } catch (e: Exception) {
                ExceptionLogger.e(e, StringBuilder("[Util] setDisplayCutoutNever() \ne: "), Logger)
            }
        }
    }

    /**
     * Sets what the activity's window insets go to (null: nothing, undoing setOnDisplayCutoutNever)
     * and applies them again.
     */
    fun setCutout(activity: Activity, listener: View.OnApplyWindowInsetsListener?) {
        // Replaces any earlier decor view listener. requestApplyInsets triggers a new dispatch so
        // the change takes effect at once.
        activity.window.decorView.setOnApplyWindowInsetsListener(listener)
        activity.window.decorView.requestApplyInsets()
    }

    @RequiresApi(Build.VERSION_CODES.P)
    fun setOnDisplayCutoutNever(rootView: View) {
        // The listener re-pads on every inset dispatch and passes the insets on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 인셋이 적용될 때마다 노치 영역만큼 패딩을 다시 맞춘다.
            rootView.setOnApplyWindowInsetsListener { view, insets ->
                setDisplayCutoutNever(view)
                insets
            }
        }
    }

    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    fun setOnSystemUiVisibilityChangeListener(view: View?) {
        view ?: return
        setSystemUiVisibility(view)
        //감추어져 있는 내비게이션바가 다시 표시될 경우, 다시 감춰주도록 처리하였음.
        view.setOnSystemUiVisibilityChangeListener {
            // Re-applies only when the reported flags differ from the target, so applying the
            // flags does not trigger it again.
            if (it != getHiveUiFlags()) {
                setSystemUiVisibility(view)
            }
        }
    }

    fun setSystemUI(systemUI: Int) {
        // A value of 0 makes getHiveUiFlags fall back to its default immersive set.
        Util.systemUI = systemUI
    }

    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    fun setSystemUiVisibility(view: View?) {
        view ?: return

        view.systemUiVisibility = getHiveUiFlags()
    }

    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    private fun getHiveUiFlags(): Int {
        // With systemUI at 0, the result is layout-stable, layout-hide-navigation and
        // layout-fullscreen, plus hidden navigation, fullscreen and immersive-sticky. A nonzero
        // value is returned as it stands.
        val current = if (systemUI == 0) {
            @Suppress("DEPRECATION")
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            systemUI
        }
        return current
    }
}
