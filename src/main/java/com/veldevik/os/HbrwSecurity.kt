/*
 * Works out whether the device looks rooted by running a fixed sequence of probes: known file
 * paths, installed package names, build tags and system properties. It reports the first probe
 * that matches as a RootingStatus name. checkRootingStatus is the public entry point.
 * getRootingStatus stops at the first probe that returns true, so later probes, including the
 * getprop subprocesses, run only when earlier ones find nothing. An exception raised by any probe
 * reaches the callback as a "fail" result carrying the exception message, or an empty string when
 * it has none.
 */
package com.veldevik.os

import android.content.pm.PackageManager
import com.veldevik.HbrwSDK
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * Holds only companion-object functions and keeps no instance state.
 */
class HbrwSecurity {

    companion object {
        /**
         * Reports through the callback instead of returning a value, and invokes it inline before
         * returning. On success the second argument is the enum constant's name, for example
         * "SU_BINARY" or "NONE".
         */
        fun checkRootingStatus(callback: (String, String) -> Unit) {
            try {
                val rootingStatus = getRootingStatus()
                callback("success", rootingStatus.toString())
            } catch (e: Exception) {
                callback("fail", e.message ?: "")
            }
        }

        /**
         * The order of the branches sets precedence: a device with both an su file and test-keys
         * reports SU_BINARY only. File and package checks run before the property check, which can
         * start up to five subprocesses.
         */
        private fun getRootingStatus(): RootingStatus {
            return when {
                checkSuBinary() -> RootingStatus.SU_BINARY
                checkRootingPackages() -> RootingStatus.ROOTING_PACKAGES
                checkTestKeys() -> RootingStatus.TEST_KEYS
                checkAdditionalRootFiles() -> RootingStatus.ADDITIONAL_ROOT_FILES
                checkSystemPropertiesForRoot() -> RootingStatus.SYSTEM_PROPERTIES_FOR_ROOT
                else -> RootingStatus.NONE
            }
        }

        private fun checkSuBinary(): Boolean {
            val paths = arrayOf(
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su",
                "/su/xbin/su",
                "/magisk/.core/bin/su",
                "/system/usr/we-need-root/"
            )
            // File.exists returns false for paths the process cannot see, so an unreadable
            // location counts as not found rather than raising an error.
            return paths.any { File(it).exists() }
        }

        private fun checkAdditionalRootFiles(): Boolean {
            val paths = arrayOf(
                "/data/adb/magisk.db",
                "/data/adb/magisk",
                "/data/adb/modules",
                "/sbin/.magisk",
                "/cache/magisk.log",
                "/data/magisk.log",
                "/data/local/tmp/magisk.apk",
                "/data/adb/riru",
                "/data/misc/adb/adb_keys",
                "/data/data/de.robv.android.xposed.installer/",
                "/system/lib/libxposed_art.so",
                "/system/framework/XposedBridge.jar"
            )
            return paths.any { File(it).exists() }
        }

        private fun checkRootingPackages(): Boolean {
            val packages = arrayOf(
                "com.noshufou.android.su",
                "com.thirdparty.superuser",
                "eu.chainfire.supersu",
                "com.koushikdutta.superuser",
                "com.zachspong.temprootremovejb",
                "com.ramdroid.appquarantine",
                "com.topjohnwu.magisk",
                "com.kingouser.com",
                "com.kingroot.kinguser",
                "com.kingoapp.apk",
                "com.smedialink.common.root",
                "com.zhiqupk.root.global",
                "com.alephzain.framaroot"
            )
            // Without an SDK instance the package probe counts as no match, and the remaining
            // checks decide the result.
            val instance = HbrwSDK.getInstance() ?: return false
            val pm = instance.getMainActivity().packageManager
            // A package counts as installed when getPackageInfo returns without
            // NameNotFoundException. Any other exception is not caught here and reaches
            // checkRootingStatus as a failure.
            return packages.any {
                try {
                    pm.getPackageInfo(it, PackageManager.GET_ACTIVITIES)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }
        }

        private fun checkTestKeys(): Boolean {
            val buildTags = android.os.Build.TAGS
            // Build.TAGS is a comma-separated list such as "release-keys". The substring match
            // treats any tag containing test-keys as a hit.
            return buildTags != null && buildTags.contains("test-keys")
        }

        private fun checkSystemPropertiesForRoot(): Boolean {
            val suspiciousProps = mapOf(
                "ro.debuggable" to "1",
                "ro.secure" to "0",
                "service.adb.root" to "1",
                "ro.build.selinux" to "0",
                "persist.sys.root_access" to "1"
            )

            // Each property is read by its own getprop process, and the loop returns on the first
            // exact match. For example, ro.secure reading "0" ends the loop before
            // service.adb.root is queried.
            for ((key, value) in suspiciousProps) {
                // An IOException from exec is not caught here, so checkRootingStatus reports fail.
                val process = Runtime.getRuntime().exec(arrayOf("/system/bin/getprop", key))
                val propValue = try {
                    // Only the first output line is read, before waiting for the process to exit.
                    // destroy in the finally block releases the process even if reading throws.
                    BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                        reader.readLine().also { process.waitFor() }
                    }
                } finally {
                    process.destroy()
                }
                // The comparison is exact, so "1" matches but "true" or " 1" do not. A null line
                // from empty output counts as no match.
                if (propValue != null && propValue == value) {
                    return true
                }
            }
            return false
        }

        private fun checkSystemPartitionWritable(): Boolean {
            var process: Process? = null
            return try {
                process = Runtime.getRuntime().exec("mount")
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    if (line?.contains("/system") == true && line?.contains("rw,") == true) {
                        return true
                    }
                }
                false
            } catch (e: Exception) {
                false
            } finally {
                process?.destroy()
            }
        }
    }

    /**
     * These are the names reported by checkRootingStatus through toString, so renaming a constant
     * changes the string that callers receive.
     */
    enum class RootingStatus {
        NONE,
        SU_BINARY,
        ROOTING_PACKAGES,
        TEST_KEYS,
        SYSTEM_PARTITION_WRITABLE,
        ADDITIONAL_ROOT_FILES,
        SYSTEM_PROPERTIES_FOR_ROOT
    }
}
