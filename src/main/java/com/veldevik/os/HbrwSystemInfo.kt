/*
 * Gathers Build fields plus the main activity's window size, pixel density and system-bar insets,
 * then serializes them as one flat JSON string. getInfoAsJson is the entry point. It reads static
 * Build values into a DeviceInfo and asks HbrwSDK for the main activity to measure the screen.
 * When no activity is available it falls back to zero size, density 1 and an empty inset
 * rectangle. createJson maps each field to a fixed key, so those key names are what any parser of
 * the string depends on.
 */
package com.veldevik.os

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import com.veldevik.HbrwSDK
import com.veldevik.model.DeviceInfo
import com.veldevik.model.ScreenInfo
import org.json.JSONObject

class HbrwSystemInfo {
    companion object {
        @JvmStatic
        fun getInfoAsJson(): String {
            val systemInfo = HbrwSystemInfo()
            val deviceInfo = systemInfo.getDeviceInfo()
            // Either a missing SDK instance or a null activity takes the fallback below.
            val screenInfo = HbrwSDK.getInstance()?.getMainActivity()?.let {
                systemInfo.getScreenInfo(it)
            } ?: ScreenInfo(0, 0, 1f, Rect())
            return systemInfo.createJson(deviceInfo, screenInfo)
        }
    }

    private fun createJson(deviceInfo: DeviceInfo, screenInfo: ScreenInfo): String {
        val jsonObject = JSONObject().apply {
            put("desc", deviceInfo.description)
            put("OS_VERSION", deviceInfo.osVersion)
            put("VERSION_RELEASE", deviceInfo.releaseVersion)
            put("VERSION_INCREMENTAL", deviceInfo.incrementalVersion)
            put("VERSION_SDK_INT", deviceInfo.sdkInt)
            put("MANUFACTURER", deviceInfo.manufacturer)
            put("DISPLAY", deviceInfo.display)
            put("BRAND", deviceInfo.brand)
            put("BOARD", deviceInfo.board)
            put("DEVICE", deviceInfo.device)
            put("HARDWARE", deviceInfo.hardware)
            put("HOST", deviceInfo.host)
            put("ID", deviceInfo.id)
            put("MODEL", deviceInfo.model)
            put("PRODUCT", deviceInfo.product)
            put("TAGS", deviceInfo.tags)
            // TIME is the build time in milliseconds since the epoch, stored as a long.
            put("TIME", deviceInfo.time)
            put("TYPE", deviceInfo.type)
            put("USER", deviceInfo.user)
            put("windowWidth", screenInfo.width)
            put("windowHeight", screenInfo.height)
            put("safeAreaInsetsTop", screenInfo.safeAreaInsets.top)
            put("safeAreaInsetsBottom", screenInfo.safeAreaInsets.bottom)
            put("safeAreaInsetsLeft", screenInfo.safeAreaInsets.left)
            put("safeAreaInsetsRight", screenInfo.safeAreaInsets.right)
            put("density", screenInfo.density)
        }
        return jsonObject.toString()
    }

    private fun getDeviceInfo(): DeviceInfo {
        // description concatenates without a space before the parenthesis, giving for example
        // "Maker Model(Android 13, API 33)". osVersion is the JVM os.version property, with an
        // empty string if it is unset.
        return DeviceInfo(
            description = "${Build.MANUFACTURER} ${Build.MODEL}(Android ${Build.VERSION.RELEASE}, API ${Build.VERSION.SDK_INT})",
            osVersion = System.getProperty("os.version") ?: "",
            releaseVersion = Build.VERSION.RELEASE,
            incrementalVersion = Build.VERSION.INCREMENTAL,
            sdkInt = Build.VERSION.SDK_INT,
            manufacturer = Build.MANUFACTURER,
            display = Build.DISPLAY,
            brand = Build.BRAND,
            board = Build.BOARD,
            device = Build.DEVICE,
            hardware = Build.HARDWARE,
            host = Build.HOST,
            id = Build.ID,
            model = Build.MODEL,
            product = Build.PRODUCT,
            tags = Build.TAGS,
            time = Build.TIME,
            type = Build.TYPE,
            user = Build.USER
        )
    }

    private fun getSafeAreaInsets(activity: Activity): Rect {
        val rect = Rect()
        // rootWindowInsets is null until the decor view is attached to a window. In that case the
        // rectangle stays all zeros.
        activity.window.decorView.rootWindowInsets?.let { insets ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the union of display cutout and status bar insets is used.
                // Navigation bars are not included, so bottom reflects only a cutout or status bar
                // at that edge.
                val statusBarInsets = insets.getInsets(
                    WindowInsets.Type.displayCutout() or WindowInsets.Type.statusBars()
                )
                rect.set(
                    statusBarInsets.left,
                    statusBarInsets.top,
                    statusBarInsets.right,
                    statusBarInsets.bottom
                )
            } else {
                // Before API 30 the system-window insets, which include the navigation bar, supply
                // left, top and right, while bottom is forced to 0.
                rect.set(
                    insets.systemWindowInsetLeft,
                    insets.systemWindowInsetTop,
                    insets.systemWindowInsetRight,
                    0
                )
            }
        }
        return rect
    }

    fun getScreenInfo(activity: Activity): ScreenInfo {
        val safeAreaInsets = getSafeAreaInsets(activity)
        // This is the dp-to-pixel scale. For example, 2.75 means 100 dp is 275 px.
        val density = activity.resources.displayMetrics.density
        val width: Int
        val height: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later the size comes from the current window's bounds. In split-screen
            // these can be smaller than the full display that the older path measures.
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            width = bounds.width()
            height = bounds.height()
        } else {
            // getRealMetrics reports the full physical display size, including areas covered by
            // system bars.
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
        }
        return ScreenInfo(width, height, density, safeAreaInsets)
    }
}
