/*
 * Reads facts about the host app from the Android package manager and its manifest: package name,
 * version code, version name, display label and meta-data entries. Every lookup goes through
 * HiveCoreInitializer.initContext. Each API-level branch uses the flags-object overload on Android
 * 13 and later, and the deprecated int overload before that. Failures are caught, logged as
 * warnings through coreLog, and returned as null or -1 rather than thrown, so callers must handle
 * those values.
 */
package com.galvivo.core

import android.content.pm.PackageManager
import android.os.Build
import com.galvivo.core.Logger.coreLog

object Product {

    val appIdentifier: String? @JvmName("appIdentifierValue") get() = getAppIdentifier()
    val buildVersion: String? @JvmName("buildVersionValue") get() = getBuildVersion()

    fun getAppIdentifier(): String? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                HiveCoreInitializer.initContext.packageManager.getApplicationInfo(HiveCoreInitializer.initContext.packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
            } else {
                @Suppress("DEPRECATION")
                HiveCoreInitializer.initContext.packageManager.getApplicationInfo(HiveCoreInitializer.initContext.packageName, PackageManager.GET_META_DATA)
            }.packageName
        } catch (e: Exception) {
            coreLog("[Product] getAppIdentifier() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    /**
     * Returns -1 when the package lookup fails, so -1 means unknown rather than a real version
     * code.
     */
    fun getAppVersionCode(): Long {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                HiveCoreInitializer.initContext.packageManager.getPackageInfo(HiveCoreInitializer.initContext.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                HiveCoreInitializer.initContext.packageManager.getPackageInfo(HiveCoreInitializer.initContext.packageName, 0)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            coreLog("[Product] getAppVersionCode() e: ${e.message}", Logger.LogType.Warning)
            -1L
        }
    }

    fun getApplicationName(): String {
        // labelRes is 0 when the manifest label is absent or is not a string resource; in that
        // case an empty string is returned instead of calling getString(0).
        return HiveCoreInitializer.initContext.applicationInfo.labelRes.let {
            if (it == 0) "" else HiveCoreInitializer.initContext.getString(it)
        }
    }

    fun getBuildVersion(): String? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                HiveCoreInitializer.initContext.packageManager.getPackageInfo(HiveCoreInitializer.initContext.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                HiveCoreInitializer.initContext.packageManager.getPackageInfo(HiveCoreInitializer.initContext.packageName, 0)
            }.versionName
        } catch (e: Exception) {
            coreLog("[Product] getBuildVersion() e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }

    fun getValue(name: String): String? {
        return try {
            val appInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                HiveCoreInitializer.initContext.packageManager.getApplicationInfo(HiveCoreInitializer.initContext.packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
            } else {
                @Suppress("DEPRECATION")
                HiveCoreInitializer.initContext.packageManager.getApplicationInfo(HiveCoreInitializer.initContext.packageName, PackageManager.GET_META_DATA)
            }

            // A missing meta-data Bundle makes this throw, and the catch turns that into null; a
            // key that is absent or holds a non-string value also yields null.
            return appInfo.metaData.getString(name)
        } catch (e: Exception) {
            coreLog("[Product] getValue(name: $name) e: ${e.message}", Logger.LogType.Warning)
            null
        }
    }
}
