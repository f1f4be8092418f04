/*
 * Collects device and OS facts: storage and memory totals, the GL renderer, locale country and
 * language, CPU architecture, OS version, permission state and the current network transport.
 * Hardware totals and the GL string are computed once through lazy delegates. Country and language
 * are cached in private fields only after a non-blank value has been read. Most lookups use
 * HiveCoreInitializer.initContext, catch their own exceptions and log them with coreLog, so
 * callers get null, false or a fallback string instead of an exception.
 */
package com.prilerex.hivecore

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.opengl.GLES20
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import com.prilerex.hivecore.Logger.coreLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.round

object Platform {

    /**
     * Sums the total size of the data and system partitions, not the free space, and reports it in
     * decimal gigabytes (10^9 bytes) rounded to two places.
     */
    val deviceDiskSpace: Float by lazy {
        val stat = StatFs(Environment.getDataDirectory().path)
        val dataSize: Long = stat.blockSizeLong * stat.blockCountLong
        val statRoot = StatFs(Environment.getRootDirectory().path)
        val rootSize = (dataSize + statRoot.blockSizeLong * statRoot.blockCountLong).toDouble()
        // For 123,456,789,012 bytes: 123.456789012 times 100 is 12345.68, which rounds to 12346,
        // and dividing by 100 gives 123.46f.
        return@lazy (round((rootSize / 1000000000) * 100) / 100).toFloat()
    }

    val deviceMemorySize: Float by lazy {
        val memory = ActivityManager.MemoryInfo()
        val activityManager = (HiveCoreInitializer.initContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        activityManager.getMemoryInfo(memory)
        // totalMem is converted the same way, so 3,876,000,000 bytes becomes 3.88.
        return@lazy (round((memory.totalMem.toDouble() / 1000000000) * 100) / 100).toFloat()
    }

    /**
     * Must be read off the main thread, because runBlocking waits for the Dispatchers.Main block
     * below, and that block could never run if the main thread itself were blocked here.
     */
    @get:WorkerThread
    val deviceGlVersion: String by lazy {
        runBlocking {
            val activityManager = ContextCompat.getSystemService(HiveCoreInitializer.initContext, ActivityManager::class.java)
            val openGlVersionString = activityManager?.deviceConfigurationInfo?.glEsVersion
            // GL calls need the main thread
            val renderer = withContext(Dispatchers.Main) {
                GLES20.glGetString(GLES20.GL_RENDERER) ?: ""
            }
            return@runBlocking renderer + openGlVersionString
        }
    }
    /**
     * Caches filled by getCountry and getLanguage. A blank value is never treated as cached, so
     * the next call reads the locale again.
     */
    private var deviceCountry: String? = null
    private var deviceLanguage: String? = null

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? {
        return try {
            val contentResolver = HiveCoreInitializer.initContext.contentResolver
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            coreLog("[Platform] getAndroidId() Exception : $e", Logger.LogType.Warning)
            null
        }
    }

    fun getCountry(): String? {
        // cached after the first successful read
        if (deviceCountry.isNullOrBlank()) {
            try {
                deviceCountry = Locale.getDefault().country.uppercase(Locale.US)

                if (deviceCountry.isNullOrBlank()) {
                    coreLog("[Platform] getCountry() Error : Country is Empty")
                }
            } catch (e: Exception) {
                coreLog("[Platform] getCountry() Exception : $e", Logger.LogType.Warning)
            }
        }
        return deviceCountry
    }

    /**
     * Maps the JVM os.arch string to a short label by substring tests in a fixed order, and
     * returns "unknown" when none of them match.
     */
    fun getCpuType(): String {
        val abis = System.getProperty("os.arch") ?: ""
        var cpuType = "unknown"
        if (abis.contains("armeabi-v7")) {
            cpuType = "armeabi-v7a"

        } else if (abis.contains("armeabi")) {
            cpuType = "armeabi"

        } else if (abis.contains("86")) {
            cpuType = "x86"

        } else if (abis.contains("mips")) {
            cpuType = "mips"

        } else if (abis.contains("aarch64") || abis.contains("arm64-v8a")) {
            cpuType = "aarch64"

        } else if (abis.contains("armv7")) {
            cpuType = "armv7"
        }
        return cpuType
    }

    fun getDeviceModel(): String {
        return Build.MODEL
    }

    fun getLanguage(): String? {
        // cached after the first successful read
        if (deviceLanguage.isNullOrBlank()) {
            try {
                deviceLanguage = Locale.getDefault().language.lowercase(Locale.US)

                if (deviceLanguage.isNullOrBlank()) {
                    coreLog("[Platform] getLanguage() Error : Language is Empty")
                }

                // Java locales can report Indonesian with the legacy code "in", so it is rewritten
                // to keep callers on the current ISO code.
                if (deviceLanguage == "in") {
                    // Indonesian: in -> id
                    deviceLanguage = "id"
                }
            } catch (e: Exception) {
                coreLog("[Platform] getLanguage() Exception : $e", Logger.LogType.Warning)
            }
        }
        return deviceLanguage
    }

    fun getMacAddress(): String? {
        coreLog("[Platform] getMacAddress() default null")
        return null
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getMdn(): String? {
        coreLog("[Platform] getMdn() default null")
        return null
    }

    fun getOsAPILevel(): Int {
        return Build.VERSION.SDK_INT
    }

    fun getOsVersion(): String? {
        return Build.VERSION.RELEASE
    }

    fun getPlatform(): String {
        val android = "A"

        return android
    }

    /**
     * PermissionChecker also takes app-op state into account, so a declared permission whose
     * app-op is denied returns false; any exception also yields false.
     */
    fun isGrantedPermission(permission: String): Boolean {
        return try {
            val checkPermission = PermissionChecker.checkCallingOrSelfPermission(HiveCoreInitializer.initContext, permission)
            checkPermission == PermissionChecker.PERMISSION_GRANTED
        } catch (e: Exception) {
            coreLog("[Platform] isGrantedPermission() Exception : $e", Logger.LogType.Warning)
            false
        }
    }

    /**
     * Returns one of "usb", "vpn", "ethernet", "bluetooth", "wifi", "cellular", "other",
     * "notConnected" or "unknown", and logs every outcome, including failures.
     */
    fun readNetworkType(context: Context = HiveCoreInitializer.initContext): String {
        val readNetworkTypeResult = runCatching {
            // -1 is PackageManager.PERMISSION_DENIED. Throwing here sends control to the failure
            // path, which logs the error and returns "unknown".
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == -1) {
                throw Exception("ACCESS_NETWORK_STATE Permission denied.")
            }

            val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java) ?: throw Exception(
                "getSystemService(ConnectivityManager) failed."
            )

            var result = "other" // default value

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // No active network gives "notConnected", while an active network whose
                // capabilities cannot be read gives "unknown".
                val activeNetwork = cm.activeNetwork ?: return@runCatching "notConnected"
                val actNw = cm.getNetworkCapabilities(activeNetwork) ?: return@runCatching "unknown"

                // The first matching transport wins, so a VPN running over Wi-Fi reports "vpn"; a
                // network with none of these transports keeps "other".
                when {
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_USB) -> result = "usb"
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> result = "vpn"
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> result = "ethernet"
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> result = "bluetooth"
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> result = "wifi"
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> result = "cellular"
                }
            } else {
                // Before M, a null activeNetworkInfo returns "notConnected", and a connection type
                // not listed here keeps "other".
                cm.activeNetworkInfo?.let {
                    when (it.type) {
                        ConnectivityManager.TYPE_VPN -> result = "vpn"
                        ConnectivityManager.TYPE_WIFI -> result = "wifi"
                        ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI, ConnectivityManager.TYPE_MOBILE_MMS, ConnectivityManager.TYPE_MOBILE_SUPL -> result = "cellular"
                        ConnectivityManager.TYPE_BLUETOOTH -> result = "bluetooth"
                        ConnectivityManager.TYPE_ETHERNET -> result = "ethernet"
                    }
                } ?: return@runCatching "notConnected"
            }

            return@runCatching result
        }

        if (readNetworkTypeResult.isFailure) {
            readNetworkTypeResult.exceptionOrNull().let {
                coreLog("[Platform] readNetworkType failed. $it", Logger.LogType.Warning)
            }
        }

        // getOrNull returns null only when the block threw, so "unknown" here marks a failure such
        // as a denied permission or a missing ConnectivityManager.
        val networkType = readNetworkTypeResult.getOrNull() ?: "unknown" // fallback
        coreLog("[Platform] readNetworkType: $networkType")
        return networkType

    }

}
