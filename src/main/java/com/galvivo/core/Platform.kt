/*
 * Reads device facts for the rest of the SDK, including CPU type, Android ID, locale, OS, network
 * transport, GL renderer, storage, memory and permission state. Each value is a property paired
 * with a get...() function, and @get:JvmName renames the property getter so it doesn't clash on
 * the JVM with that function. Country and language are cached in private fields once read, while
 * GL, disk and memory values are computed once through lazy. Most reads go through
 * HiveCoreInitializer.initContext, so it must be set first.
 */
package com.galvivo.core

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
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
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object Platform {
    /**
     * This is the cache for country; a null or blank value makes the next read try again.
     */
    private var deviceCountry: String? = null
    private var deviceLanguage: String? = null

    fun getCpuType(): String = cpuType
    /**
     * Get CPU type
     */
    @get:JvmName("cpuTypeValue")
    val cpuType: String
        get() = System.getProperty("os.arch")?.run {
            // The first matching substring wins, so order matters: "armeabi-v7" must come before
            // "armeabi", and "86" maps both "x86" and "x86_64" to "x86".
            when {
                contains("armeabi-v7") -> "armeabi-v7a"
                contains("armeabi") -> "armeabi"
                contains("86") -> "x86"
                contains("mips") -> "mips"
                contains("aarch64") || contains("arm64-v8a") -> "aarch64"
                contains("armv7") -> "armv7"
                else -> "unknown"
            }
        } ?: "unknown"

    fun getAndroidId(): String? = androidId
    /**
     * Returns the unique ID for a device.
     */
    @get:JvmName("androidIdValue")
    val androidId: String?
        get() {
            var androidId: String? = null

            // Any failure here is logged and yields null.
            try {
                androidId = Settings.Secure.getString(
                    HiveCoreInitializer.initContext.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            } catch (e: Exception) {
                Logger.coreLog("[Platform] getAndroidId() Exception : $e", Logger.LogType.Warning)
            }

            return androidId
        }

    fun getPlatform(): String = platform
    /**
     * Returns the Platform Code.
     */
    @get:JvmName("platformValue")
    val platform: String
        get() = "A"

    fun getCountry(): String? = country
    /**
     * Returns the User's Device Locale contry code.
     */
    @get:JvmName("countryValue")
    val country: String?
        get() {
            // 캐시가 없으면
            if (deviceCountry.isNullOrBlank()) {
                // 캐시 생성 시도까지만. locale 에서 안나오는 경우는 없겠지만, 만에 하나 country code를 얻어오지 못하더라도 crash만 나지 않으면 됨
                try {
                    val defaultLocale = Locale.getDefault()
                    // Uppercasing with Locale.US keeps the result free of locale-specific case
                    // rules such as the Turkish dotted i, so "kr" becomes "KR".
                    val curDeviceCountry = defaultLocale.country.uppercase(Locale.US)

                    if (curDeviceCountry.isBlank()) {
                        Logger.coreLog("[Platform] getCountry() Error : Country is Empty")
                    }
                    // A blank value is still stored, but the isNullOrBlank check above makes the
                    // next read try again.
                    deviceCountry = curDeviceCountry
                } catch (e: Exception) {
                    Logger.coreLog("[Platform] getCountry() Exception : $e", Logger.LogType.Warning)
                }
            }

            return deviceCountry
        }

    fun getDeviceModel(): String = deviceModel
    /**
     * Returns the default Device model name.
     */
    @get:JvmName("deviceModelValue")
    val deviceModel: String
        get() = Build.MODEL

    fun getLanguage(): String? = language
    /**
     * Returns the User's Device Locale language code.
     */
    @get:JvmName("languageValue")
    val language: String?
        get() {
            // 캐시가 없으면
            if (deviceLanguage.isNullOrBlank()) {
                // 캐시 생성 시도까지만. locale 에서 안나오는 경우는 없겠지만, 만에 하나 language code를 얻어오지 못하더라도 crash만 나지 않으면 됨
                try {
                    val defaultLocale = Locale.getDefault()
                    val curDeviceLanguage = defaultLocale.language.lowercase(Locale.US)

                    if (curDeviceLanguage.isBlank()) {
                        Logger.coreLog("[Platform] getLanguage() Error : Language is Empty")
                    }
                    deviceLanguage = curDeviceLanguage
                    // 언어 코드 "in" 을 "id"로 바꿔주기 위한 코드
                    if (deviceLanguage == "in") {
                        // Java can report Indonesian as the older code "in", so callers get "id"
                        // instead.
                        deviceLanguage = "id"
                    }
                } catch (e: Exception) {
                    Logger.coreLog("[Platform] getLanguage() Exception : $e", Logger.LogType.Warning)
                }
            }

            return deviceLanguage
        }

    fun getMdn(): String? = mdn
    /**
     * Always returns null.
     */
    @get:JvmName("mdnValue")
    @Deprecated(message = "4.15.3")
    val mdn: String?
        get() {
            // This is kept for compatibility; it logs each call and returns null.
            Logger.coreLog("[Platform] getMdn() default null")

            return null
        }

    fun getMacAddress(): String? = macAddress
    /**
     * Always returns null.
     */
    @get:JvmName("macAddressValue")
    @Deprecated(message = "4.0.0")
    val macAddress: String?
        get() {
            Logger.coreLog("[Platform] getMacAddress() default null")

            return null
        }

    /**
     * Network 타입을 가져오는 함수
     * "wifi" / "cellular" / "vpn" / ... / “notConnected”
     */
    @Suppress("TooGenericExceptionCaught", "DEPRECATION")
    fun readNetworkType(context: Context = HiveCoreInitializer.initContext): String = runCatching{
        // A denied permission throws into runCatching, so the result becomes "unknown" rather than
        // "notConnected".
        if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_NETWORK_STATE
            ) == PackageManager.PERMISSION_DENIED) {
            throw Exception("ACCESS_NETWORK_STATE Permission denied.")
        }

        // A null ConnectivityManager is treated as a failure and gives "unknown".
        val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
            ?: throw Exception("getSystemService(ConnectivityManager) failed.")
        val network = cm.activeNetwork
        // Having no active network is the only path to "notConnected".
        if (network == null) return@runCatching "notConnected"

        // Null capabilities, which are returned for a network the manager no longer knows, report
        // "unknown".
        val networkTransport = cm.getNetworkCapabilities(network)
            ?: return@runCatching "unknown"

        // Transports are checked in this order and the first match wins: a VPN running over Wi-Fi
        // reports "vpn", and USB ranks above everything.
        @Suppress("DEPRECATION")
        when {
            networkTransport.hasTransport(NetworkCapabilities.TRANSPORT_USB) -> "usb"
            networkTransport.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            networkTransport.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            networkTransport.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "bluetooth"
            networkTransport.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            networkTransport.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "other"
        }
    }.onFailure {
        Logger.coreLog("[Platform] readNetworkType failed. $it", Logger.LogType.Warning)
    }.getOrElse { "unknown" }.also {
        Logger.coreLog("[Platform] readNetworkType: $it")
    }

    fun getOsAPILevel(): Int = osAPILevel
    /**
     * Returns the OS APILevel
     */
    @get:JvmName("osAPILevelValue")
    val osAPILevel: Int
        get() = Build.VERSION.SDK_INT

    fun getOsVersion(): String = osVersion
    /**
     * Returns the OS version Information.
     */
    @get:JvmName("osVersionValue")
    val osVersion: String
        get() = Build.VERSION.RELEASE

    fun getDeviceGlVersion(): String = deviceGlVersion
    @get:JvmName("deviceGlVersionValue")
    @get:WorkerThread
    val deviceGlVersion: String by lazy {
        // runBlocking parks the calling thread until the Main dispatch completes, hence the
        // WorkerThread requirement. A read from the main thread would wait on itself.
        runBlocking(EmptyCoroutineContext) {
            val activityManager =
                ContextCompat.getSystemService(HiveCoreInitializer.initContext, ActivityManager::class.java)
            // This is null when the ActivityManager or its configuration info is unavailable.
            val contextVersion = activityManager?.deviceConfigurationInfo?.glEsVersion
            // GL 문자열은 main thread 에서 조회
            val renderer = withContext(Dispatchers.Main) {
                // A null renderer becomes "", and the GL ES version follows it with no separator.
                GLES20.glGetString(GLES20.GL_RENDERER) ?: ""
            }
            renderer + contextVersion
        }
    }

    fun getDeviceDiskSpace(): Float = deviceDiskSpace
    /**
     * The value is computed on first read and then fixed for the life of the process.
     */
    @get:JvmName("deviceDiskSpaceValue")
    val deviceDiskSpace: Float by lazy {
        // Sums the total bytes of the data and system partitions and converts the sum to decimal
        // gigabytes rounded to two places. For example, 68,456,789,000 bytes gives 68.456789,
        // times 100 rounds to 6846, and dividing by 100 gives 68.46.
        val dataStat: StatFs = StatFs(Environment.getDataDirectory().path)
        val dataTotalSpace: Long =
            dataStat.blockSizeLong * dataStat.blockCountLong
        val systemStat: StatFs = StatFs(Environment.getRootDirectory().path)
        val systemTotalSpace: Long =
            systemStat.blockSizeLong * systemStat.blockCountLong
        (((dataTotalSpace + systemTotalSpace) / 1000000000.0 * 100).roundToInt() / 100.0).toFloat()
    }

    fun getDeviceMemorySize(): Float = deviceMemorySize
    @get:JvmName("deviceMemorySizeValue")
    val deviceMemorySize: Float by lazy {
        // Total RAM uses the same decimal-gigabyte, two-place rounding, so a totalMem of
        // 5,873,000,000 gives 5.87.
        val info = ActivityManager.MemoryInfo()
        (HiveCoreInitializer.initContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getMemoryInfo(info)
        ((info.totalMem / 1000000000.0 * 100).roundToInt() / 100.0).toFloat()
    }

    fun isGrantedPermission(permission: String): Boolean {
        var result = false

        try {
            // The check passes if either the calling process of an IPC or this app holds the
            // permission, and any exception leaves the result false.
            result =
                PermissionChecker.checkCallingOrSelfPermission(HiveCoreInitializer.initContext, permission) ==
                PermissionChecker.PERMISSION_GRANTED
        } catch (e: Exception) {
            Logger.coreLog("[Platform] isGrantedPermission() Exception : $e", Logger.LogType.Warning)
        }
        return result
    }
}
