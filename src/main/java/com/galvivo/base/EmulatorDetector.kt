/*
 * Scores the running device against a set of emulator profiles, and can also dump a long
 * plain-text description of the device. Each check method builds one Emulator for one profile and
 * calls increaseRate once for every matching Build field, input device, sensor, file, installed
 * package or network trait. A profile's score is its hit count times its weight. checkEmulator
 * runs every profile check, sorts the results by score and returns the top one. It falls back to
 * the network and catch-all checks only when no named profile scored. getDeviceListing scores
 * nothing and only gathers readings into a string.
 */
package com.galvivo.base

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.opengl.GLES20
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.InputDevice

import androidx.core.content.ContextCompat

import java.io.File
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.logging.Logger

/**
 * Wraps the Activity that supplies the package manager, system services, permission checks and app
 * directories for the checks. The detector keeps no scoring state between calls, because each
 * check builds a fresh Emulator.
 */
class EmulatorDetector(private val _activity: Activity) {
    /**
     * Set by the init block at the bottom, and stays null only when both logger lookups throw.
     */
    private var _logger: Logger? = null
    /**
     * A path counts as present only when File.exists() returns true. Any throwable, such as a
     * security exception, is logged and reported as absent, so a failing file probe never aborts a
     * check.
     */
    private fun FileExist(filepath: String): Boolean {
        try {
            val file = File(filepath)
            if (file.exists()) {
                return true
            }
        } catch (e: Throwable) {
            com.galvivo.core.Logger.w("[EmulatorDetector] FileExist()\ne: " + e.message)
        }
        return false
    }

    /**
     * Calls the static get(String) of the hidden android.os.SystemProperties class through
     * reflection. The class object passed as receiver is ignored for a static method. Reflection
     * failures propagate, since nothing here catches them.
     */
    private fun getSystemProperty(name: String): String {
        val c = Class.forName("android.os.SystemProperties")
        val get = c.getMethod("get", String::class.java)
        return get.invoke(c, name) as String
    }

    private fun isAppInstalled(packageName: String): Boolean {
        try {
            val pm = _activity.packageManager
            // API 33 added the PackageInfoFlags overload, and older levels take the plain int
            // flags.
            if (Build.VERSION.SDK_INT >= 33) {
                pm.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                pm.getPackageInfo(
                    packageName, 0
                )
            }
        } catch (e: Throwable) {
            // getPackageInfo throws NameNotFoundException for a missing package. On Android 11 and
            // later, a package hidden by package-visibility rules throws the same way, so it also
            // counts as absent.
            return false
        }
        return true
    }

    /**
     * Weight 5, with one hit per matching build field or init file. For example, PRODUCT and
     * FINGERPRINT both containing the marker give 2 × 5 = 10. The contains tests are
     * case-sensitive, while DEVICE and MODEL must match exactly.
     */
    fun checkAndyEmulator(): Emulator {
        val emulator = Emulator(5, Andy)
        if (Build.PRODUCT.contains("Andy")) {
            emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT)
        }
        if (Build.MANUFACTURER.contains("Andy")) {
            emulator.increaseRate("Build.MANUFACTURER = " + Build.MANUFACTURER)
        }
        if (Build.BRAND.contains("Andy")) {
            emulator.increaseRate("Build.BRAND = " + Build.BRAND)
        }
        if (Build.DEVICE == "Andy") {
            emulator.increaseRate("Build.DEVICE = " + Build.DEVICE)
        }
        if (Build.MODEL == "Andy") {
            emulator.increaseRate("Build.MODEL = " + Build.MODEL)
        }
        if (Build.FINGERPRINT.contains("Andy")) {
            emulator.increaseRate("Build.FINGERPRINT = " + Build.FINGERPRINT)
        }

        //	============= File Check =================
        if (FileExist("/init.andy.rc")) {
            emulator.increaseRate("/init.andy.rc is Exist")
        }
        return emulator
    }

    /**
     * Weight 10, so a single hit here scores 10 and already ties a weight-5 profile with two hits.
     */
    fun checkBlueStacks(): Emulator {
        val emulator = Emulator(10,
            BlueStacks
        )
        // The GL renderer can only be queried on the main thread
        val rendererProbe = Runnable {
            try {
                val glGetString = GLES20.glGetString(GLES20.GL_RENDERER)
                // glGetString returns null when no GL context is current on the thread, and in
                // that case the renderer test adds nothing.
                if (glGetString != null && glGetString.contains("Bluestacks")) {
                    emulator.increaseRate("GLES20.GL_RENDERER = $glGetString")
                }
            } catch (e: Throwable) {
                com.galvivo.core.Logger.w("[EmulatorDetector] checkBlueStacks()\ne: " + e.message)
            }
        }
        // On the main thread the probe runs inline. From any other thread it is posted to the main
        // looper, and this thread blocks on the latch until it has run. Calling from a background
        // thread that the main thread is itself waiting on would therefore never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rendererProbe.run()
        } else {
            val probeDone = CountDownLatch(1)
            Handler(Looper.getMainLooper()).post {
                rendererProbe.run()
                probeDone.countDown()
            }
            probeDone.await()
        }

        //	============= File Check =================
        try {
            // Builds <external storage>/windows/BstSharedFolder. Any exception from the storage
            // lookup is logged and the remaining checks still run.
            val dir =
                Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder"
            if (File(dir).exists()) {
                emulator.increaseRate("Environment.getExternalStorageDirectory() has \"windows/BstShredFolder\"")
            }
        } catch (e: Exception) {
            com.galvivo.core.Logger.w("[EmulatorDetector] checkBlueStacks()\ne: " + e.stackTrace.contentToString())
        }

        //	============= InputDevice Check =================
        val deviceIds = InputDevice.getDeviceIds()
        // Every input device whose name contains the marker adds its own hit, so two such devices
        // add 2 × 10 = 20.
        for (deviceId in deviceIds) {
            val dev = InputDevice.getDevice(deviceId)
            if (dev != null) {
                if (dev.name.contains("BlueStacks")) {
                    emulator.increaseRate("InputDevice contain " + dev.name)
                }
            }
        }

        //	============= App Installed Check =================
        if ((isAppInstalled(
                "gg.now.accounts"
            ) || isAppInstalled("gg.now.billing.service2")) && isAppInstalled("com.uncube.launcher3")
        ) {
            // One hit requires either of the first two packages together with the third package.
            // Either side alone adds nothing.
            emulator.increaseRate("App Install Package ('gg.now.accounts' or 'gg.now.billing.service2') and 'com.uncube.launcher3'")
        }

        //	============= WiFi Check =================
        if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            val wifiManager =
                _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager.isWifiEnabled) {
                // WifiManager.connectionInfo is read only below API 31, so on newer devices the
                // SSID test cannot score. The SSID is lowercased with Locale.ROOT, which makes the
                // match case-insensitive.
                if (Build.VERSION.SDK_INT < 31) {
                    val wifiInfo = wifiManager.connectionInfo
                    val ssid = wifiInfo.ssid.lowercase(Locale.ROOT)
                    if (ssid.contains("bluestacks")) {
                        emulator.increaseRate("wifi SSID is BlueStacks")
                    }
                }
            }
        }
        return emulator
    }

    /**
     * Weight 5. Several rules below add two hits at once, so a single matching rule can score 10.
     */
    fun checkDefaultAndroidEmulator(): Emulator {
        val emulator = Emulator(5,
            Default
        )
        if (Build.PRODUCT.contains("sdk")) {
            emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT)
        }
        // BRAND and DEVICE must both start with "generic". Together they count as two hits (10),
        // and neither counts alone.
        if (Build.BRAND.startsWith("generic")) {
            if (Build.DEVICE.startsWith("generic")) {
                emulator.increaseRate("Build.BRAND = " + Build.BRAND)
                emulator.increaseRate("Build.DEVICE = " + Build.DEVICE)
            }
        }
        // One hit for any of the exact model names, or for any MODEL containing "Emulator".
        if (Build.MODEL == "sdk" || Build.MODEL == "google_sdk" || Build.MODEL == "Android SDK built for x86_64" || Build.MODEL == "Android SDK built for x86" || Build.MODEL.contains(
                "Emulator"
            )
        ) {
            emulator.increaseRate("Build.MODEL = " + Build.MODEL)
        }
        // MODEL and PRODUCT must both equal the value, and the pair adds two hits.
        if (Build.MODEL == "sdk_gphone64_x86_64" && Build.PRODUCT == "sdk_gphone64_x86_64") {
            emulator.increaseRate("Build.MODEL = " + Build.MODEL)
            emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT)
        }
        if (Build.DEVICE == "emu64x") {
            emulator.increaseRate("Build.DEVICE = " + Build.DEVICE)
        }
        if (Build.BOARD == "goldfish_x86_64") {
            emulator.increaseRate("Build.BOARD = " + Build.BOARD)
        }
        return emulator
    }

    /**
     * Runs all ten profile checks eagerly before comparing them, so the blocking renderer probe
     * always runs. The result is the top named profile if its rate is above zero, else the higher
     * of the catch-all and network results if above zero, else null. Example: every named profile
     * at 0 except one at 10 returns that one, even if the catch-all scored 4.
     */
    fun checkEmulator(): Emulator? {
        val emulatorArr = mutableListOf(
            checkGenymotion(),
            checkBlueStacks(),
            checkAndyEmulator(),
            checkNoxEmulator(),
            checkMemuEmulator(),
            checkKoPlayerEmulator(),
            checkLDPlayerEmulator(),
            checkMuMuEmulator(),
            checkDefaultAndroidEmulator(),
            checkGPGEmulator()
        )

        val networkCheck = checkIrreguarNetwork()
        val unknownCheck = checkUnknownEmulator()

        // compareTo orders by descending rate, so after sorting index 0 holds a profile with the
        // largest rate. Among equal rates, the comparator does not fix which one comes first.
        Collections.sort(emulatorArr)
        val networkCheckArr = mutableListOf(unknownCheck, networkCheck)
        Collections.sort(networkCheckArr)

        // A top rate of 0 means no named check matched anything.
        if (emulatorArr[0].getRate() > 0) return emulatorArr[0]
        // Reached only when every named profile scored 0.
        if (networkCheckArr[0].getRate() > 0) return networkCheckArr[0]
        return null
    }

    /**
     * Weight 50, so one hit scores 50. That beats a weight-5 profile even with nine hits (45).
     */
    fun checkGPGEmulator(): Emulator {
        val emulator = Emulator(50,
            Gpg
        )
        // The result of Android.isGPGEmulator() is recorded under the system-feature cause text
        // below.
        if (Android.isGPGEmulator()) {
            emulator.increaseRate("Has System Feature com.google.android.play.feature.HPE_EXPERIENCE")
        }

        if (Build.MODEL.contains("HPE")) {
            emulator.increaseRate("Build.MODEL = " + Build.MODEL)
        }
        return emulator
    }

    /**
     * Weight 5. Hits come from exact or substring build-field matches, input-device names, sensor
     * names and two init files, each counted separately.
     */
    fun checkGenymotion(): Emulator {
        val emulator = Emulator(5,
            Genymotion
        )
        if (Build.PRODUCT == "vbox86p") {
            emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT)
        }
        if (Build.MANUFACTURER.contains("Genymotion") || Build.MANUFACTURER.contains("Genymobile")) {
            emulator.increaseRate("Build.MANUFACTURER = " + Build.MANUFACTURER)
        }
        if (Build.DEVICE == "vbox86p") {
            emulator.increaseRate("Build.DEVICE = " + Build.DEVICE)
        }
        if (Build.HARDWARE == "vbox86") {
            emulator.increaseRate("Build.HARDWARE = " + Build.HARDWARE)
        }
        if (Build.FINGERPRINT.contains("vbox86p")) {
            emulator.increaseRate("Build.FINGERPRINT = " + Build.FINGERPRINT)
        }

        //	============= InputDevice Check =================
        val deviceIds = InputDevice.getDeviceIds()
        for (deviceId in deviceIds) {
            val dev = InputDevice.getDevice(deviceId)
            if (dev != null) {
                if (dev.name.contains("Genymotion")) {
                    emulator.increaseRate("InputDevice contain " + dev.name)
                }
            }
        }

        //	============= Sensor Check =================
        val sensorManager =
            _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Sensor.TYPE_ALL returns every sensor, and each sensor whose name contains the marker is
        // one hit.
        val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
        for (sensor in sensorList) {
            if (sensor != null) {
                if (sensor.name.contains("Genymotion")) {
                    emulator.increaseRate("Sensor contain " + sensor.name)
                }
            }
        }

        //	============= File Check =================
        if (FileExist("/init.vbox86.rc")) {
            emulator.increaseRate("/init.vbox86.rc is Exist")
        }
        if (FileExist("/init.vbox86p.rc")) {
            emulator.increaseRate("/init.vbox86p.rc is Exist")
        }
        return emulator
    }

    /**
     * Weight 3. It scores a single hit, for 3, only when some interface name starts with "eth" and
     * the active network reports Wi-Fi transport. The score depends on nothing else gathered here.
     */
    fun checkIrreguarNetwork(): Emulator {
        val emulator = Emulator(3,
            Network
        )
        var eth = false
        var wlan = false
        try {
            // getNetworkInterfaces can throw. The failure is logged and eth stays false, which
            // rules out the hit.
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                if (intf.name.startsWith("eth")) eth = true
                if (intf.name.startsWith("wlan")) wlan = true
            }
        } catch (e: Exception) {
            com.galvivo.core.Logger.w("[EmulatorDetector] checkIrreguarNetwork()\ne: " + e.stackTrace.contentToString())
        }
        var connectedWIFI = false
        val daw: Int =
            ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_NETWORK_STATE)
        // Without ACCESS_NETWORK_STATE the active network is never read, so connectedWIFI stays
        // false and the check cannot score.
        if (daw == PackageManager.PERMISSION_GRANTED) {
            val connectivityManager = ContextCompat.getSystemService(
                _activity,
                ConnectivityManager::class.java
            )
            if (connectivityManager != null) {
                val network = connectivityManager.activeNetwork
                if (network != null) {
                    val actNw = connectivityManager.getNetworkCapabilities(
                        network
                    )
                    if (actNw != null) {
                        val isEthernet =
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        val isWIFI = actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        connectedWIFI = isWIFI
                    }
                }
            }
        }
        if (eth && connectedWIFI) {
            emulator.increaseRate("Connect WIFI on Ethernet Adapter")
        }
        return emulator
    }

    /**
     * Weight 5. It counts bootloader and hardware markers, input-device and sensor names, five
     * init-style files and one launcher package.
     */
    fun checkKoPlayerEmulator(): Emulator {
        val emulator =
            Emulator(5, KoPlayer)
        if (Build.BOOTLOADER.contains("Hdragon")) {
            emulator.increaseRate("Build.BOOTLOADER = " + Build.BOOTLOADER)
        }
        if (Build.HARDWARE.contains("androidVM_x86")) {
            emulator.increaseRate("Build.HARDWARE = " + Build.HARDWARE)
        }

        //	============= InputDevice Check =================
        val deviceIds = InputDevice.getDeviceIds()
        for (deviceId in deviceIds) {
            val dev = InputDevice.getDevice(deviceId)
            if (dev != null) {
                // Names are uppercased with Locale.ROOT before matching, so the input-device test
                // ignores case.
                if (dev.name.uppercase(Locale.ROOT).contains("TTVM")) {
                    emulator.increaseRate("InputDevice contain " + dev.name)
                }
            }
        }

        //	============= Sensor Check =================
        val sensorManager =
            _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
        for (sensor in sensorList) {
            if (sensor != null) {
                if (sensor.name.contains("TiantianVM")) {
                    emulator.increaseRate("Sensor contain " + sensor.name)
                }
            }
        }

        //	============= File Check =================
        var i = 0
        // Each existing path adds one hit. The third entry has no leading slash, so File resolves
        // it against the process working directory.
        val _Files = arrayOf(
            "/ueventd.ttVM_x86.rc",
            "/init.ttVM_x86.rc",
            "fstab.ttVM_x86",
            "/ueventd.androidVM_x86.rc",
            "/init.androidVM_x86.rc"
        )
        while (i < _Files.size) {
            val filePath = _Files[i]
            if (FileExist(filePath)) {
                emulator.increaseRate("$filePath is Exist")
            }
            i++
        }

        //	============= App Installed Check =================
        if (isAppInstalled("com.koplay.launcher")) {
            emulator.increaseRate("App Install Package 'com.koplay.launcher'")
        }

        return emulator
    }

    /**
     * Weight 5. The first rule needs both the fingerprint substring and the exact DEVICE, and adds
     * two hits (10). The second rule adds one.
     */
    fun checkLDPlayerEmulator(): Emulator {
        val emulator =
            Emulator(5, LDPlayer)
        if (Build.FINGERPRINT.contains("android_x86_64") && Build.DEVICE == "aosp") {
            emulator.increaseRate("Build.FINGERPRINT = " + Build.FINGERPRINT)
            emulator.increaseRate("Build.DEVICE = " + Build.DEVICE)
        }
        if (Build.FINGERPRINT.contains("aosp_marlin")) {
            emulator.increaseRate("Build.FINGERPRINT = " + Build.FINGERPRINT)
        }
        return emulator
    }

    /**
     * Weight 5. It counts a bootloader substring, case-insensitive input-device names and either
     * of two launcher packages.
     */
    fun checkMemuEmulator(): Emulator {
        val emulator =
            Emulator(5, MEmu)
        if (Build.BOOTLOADER.contains("uboot")) {
            emulator.increaseRate("Build.BOOTLOADER = " + Build.BOOTLOADER)
        }

        //	============= InputDevice Check =================
        val deviceIds = InputDevice.getDeviceIds()
        for (deviceId in deviceIds) {
            val dev = InputDevice.getDevice(deviceId)
            if (dev != null) {
                if (dev.name.uppercase(Locale.ROOT).contains("MEMU")) {
                    emulator.increaseRate("InputDevice contain " + dev.name)
                }
            }
        }

        //	============= App Installed Check =================
        if (isAppInstalled("com.microvirt.launcher") || isAppInstalled(
                "com.microvirt.launcher2"
            )
        ) {
            // Either package gives one hit, and having both still gives only one.
            emulator.increaseRate("App Install Package 'com.microvirt.launcher'")
        }

        return emulator
    }

    /**
     * Weight 5 with a single package rule, so this profile scores either 0 or 5.
     */
    fun checkMuMuEmulator(): Emulator {
        val emulator =
            Emulator(5, MuMu)
        //	============= App Installed Check =================
        if (isAppInstalled("com.mumu.launcher") || isAppInstalled("com.mumu.store")) {
            emulator.increaseRate("App Install Package 'com.mumu.launcher' or 'com.mumu.store'")
        }

        return emulator
    }

    /**
     * Weight 5. It counts case-insensitive input-device names, one init file, an SSID rule and one
     * launcher package.
     */
    fun checkNoxEmulator(): Emulator {
        val emulator =
            Emulator(5, Nox)

        //	============= InputDevice Check =================
        val deviceIds = InputDevice.getDeviceIds()
        for (deviceId in deviceIds) {
            val dev = InputDevice.getDevice(deviceId)
            if (dev != null) {
                if (dev.name.uppercase(Locale.ROOT).contains("NOX")) {
                    emulator.increaseRate("InputDevice contain " + dev.name)
                }
            }
        }

        //	============= File Check =================
        if (FileExist("/init.nox.rc")) {
            emulator.increaseRate("/init.nox.rc is Exist")
        }

        //	============= WIFI Check =================
        val android_id = Android.internalGetAndroidId()
        if (android_id != null) {
            if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                val wifiManager =
                    _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (wifiManager.isWifiEnabled) {
                    if (Build.VERSION.SDK_INT < 31) {
                        val wifiInfo = wifiManager.connectionInfo
                        val ssid = wifiInfo.ssid
                        if (ssid.contains(android_id)) {
                            emulator.increaseRate("wifi SSID contain ANDROID_ID")
                        }
                    }
                }
            }
        }

        //	============= App Installed Check =================
        if (isAppInstalled("com.vphone.launcher")) {
            emulator.increaseRate("com.vphone.launcher")
        }

        return emulator
    }

    /**
     * Weight 1, so each matching rule adds exactly 1. For example, BRAND "generic" plus a
     * FINGERPRINT containing "test-keys" gives 2. This result competes only with the network
     * check, and only when no named profile scored.
     */
    fun checkUnknownEmulator(): Emulator {
        val emulator = Emulator(1,
            Unknown
        )

        if (Build.PRODUCT.contains("ttVM_Hdragon") || Build.PRODUCT.contains("Droid4X")) {
            emulator.increaseRate("Build.PRODUCT = " + Build.PRODUCT)
        }
        if (Build.MANUFACTURER.contains("unknown") || Build.MANUFACTURER.contains("TiantianVM")) {
            emulator.increaseRate("Build.MANUFACTURER = " + Build.MANUFACTURER)
        }
        if (Build.BRAND == "generic" || Build.BRAND == "generic_x86") {
            emulator.increaseRate("Build.BRAND = " + Build.BRAND)
        }
        if (Build.DEVICE == "Droid4X" || Build.DEVICE == "ttVM_Hdragon") {
            emulator.increaseRate("Build.DEVICE = " + Build.DEVICE)
        }
        if (Build.MODEL == "Droid4X" || Build.MODEL == "TiantianVM") {
            emulator.increaseRate("Build.MODEL = " + Build.MODEL)
        }
        if (Build.HARDWARE == "goldfish" || Build.HARDWARE.contains("ttVM_x86")) {
            emulator.increaseRate("Build.HARDWARE = " + Build.HARDWARE)
        }
        // Any one of the three substrings yields a single hit, not one per substring.
        if (Build.FINGERPRINT.contains("ttVM_Hdragon") || Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains(
                "test-keys"
            )
        ) {
            emulator.increaseRate("Build.FINGERPRINT = " + Build.FINGERPRINT)
        }
        try {
            //System Info
            val os_version = System.getProperty("os.version")
            if (os_version?.contains("") == true) {
            }
        } catch (e: Exception) {
            com.galvivo.core.Logger.w("[EmulatorDetector] checkUnknownEmulator()\ne: " + e.stackTrace.contentToString())
        }

        //	============= File Check =================
        val _Files = arrayOf("/ueventd.android_x86_64.rc", "/init.android_x86_64.rc")
        for (filePath in _Files) {
            if (FileExist(filePath)) {
                emulator.increaseRate("$filePath is Exist")
            }
        }

        //	============= System Info =================
        try {
            //System Info
            val os_arch = System.getProperty("os.arch")
            // An x86 or i686 JVM architecture combined with the listed model prefix or
            // brand/manufacturer strings counts as a mismatch. A null os.arch throws inside the
            // try and is only logged.
            if (os_arch.contains("x86") || os_arch.contains("i686")) {
                if (Build.MODEL.startsWith("SM-") || Build.BRAND.lowercase(Locale.ROOT)
                        .contains("samsung") || Build.MANUFACTURER.lowercase(Locale.ROOT)
                        .contains("samsung")
                ) {
                    emulator.increaseRate("Architecture and manufacturer do not match")
                }
            }
        } catch (e: Exception) {
            com.galvivo.core.Logger.w("[EmulatorDetector] checkUnknownEmulator() check os \ne: " + e.stackTrace.contentToString())
        }

        return emulator
    }

    /**
     * Builds a text report by appending to one string in a fixed order. The order is build fields,
     * input devices, sensors, Wi-Fi info, root directory entries, app directories, public picture
     * and DCIM files, system features with the GL ES version, environment variables and Java
     * system properties. Sections that need a permission print a granted or denied line instead of
     * failing.
     */
    fun getDeviceListing(): String {
        //build info
        var listing = "\n BuildInfo\n"
        listing = listing + "\n  Build.PRODUCT: " + Build.PRODUCT
        listing = listing + "\n  Build.MANUFACTURER: " + Build.MANUFACTURER
        listing = listing + "\n  Build.BRAND: " + Build.BRAND
        listing = listing + "\n  Build.DEVICE: " + Build.DEVICE
        listing = listing + "\n  Build.MODEL: " + Build.MODEL
        listing = listing + "\n  Build.HARDWARE: " + Build.HARDWARE
        listing = listing + "\n  Build.FINGERPRINT: " + Build.FINGERPRINT

        //	============= InputDevice Check =================
        listing = listing + "\n InputDevice Lists\n"
        val deviceIds = InputDevice.getDeviceIds()
        for (deviceId in deviceIds) {
            val dev = InputDevice.getDevice(deviceId)
            if (dev != null) {
                listing = listing + "\n  InputDevice name [" + dev.name + "]\n"
            }
        }

        //	============= Sensor Check =================
        listing = listing + "\n SensorDevice Lists\n"
        val sensorManager =
            _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
        for (sensor in sensorList) {
            listing = listing + "\n  SensorDevice name [" + sensor.name + "]"
        }

        //	============= WIFI Check =================
        listing = listing + "\n Network WIFI Info\n"
        if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            listing = listing + "\n  ACCESS_WIFI_STATE : PERMISSION_GRANTED"
            val wifiManager =
                _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Tests wifiState rather than isWifiEnabled. SSID and BSSID are read only below API
            // 31.
            if (wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLED) {
                if (Build.VERSION.SDK_INT < 31) {
                    val wifiInfo = wifiManager.connectionInfo
                    listing = listing + "\n  SSID : " + wifiInfo.ssid
                    listing = listing + "\n  BSSID : " + wifiInfo.bssid
                }
            }
        } else {
            listing = listing + "\n  ACCESS_WIFI_STATE : PERMISSION_DENIED"
        }

        //	============= Root File Check =================
        listing = listing + "\n RootFile Lists\n"
        try {
            //System
            val system = Environment.getRootDirectory()
            // File.list() returns null for an unreadable directory. The resulting exception, like
            // any other here, is caught below, logged, and ends the root section early.
            for (fname in system.list()) {
                listing = listing + "  " + system.path + "/" + fname + "\n"
            }
            // Also lists "/" when the root directory is elsewhere. Because "/" already ends in a
            // separator, path + name gives "/name".
            if (system.path != "/") {
                val system2 =
                    File("/")
                for (fname in system2.list()) {
                    listing = listing + "  " + system2.path + fname + "\n"
                }
            }
        } catch (e: Throwable) {
            com.galvivo.core.Logger.w("[EmulatorDetector] FileExist()\ne: " + e.message)
        }

        //	============= Context Path Check =================
        listing = listing + "\n Context Path Lists\n"
        listing = listing + "\n  Context.getFilesDir() : " + _activity.filesDir
        //Build-Version
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            listing = listing + "\n  Context.getDataDir() : " + _activity.dataDir
        }
        listing = listing + "\n  Context.getCacheDir() : " + _activity.cacheDir
        for (file in _activity.externalMediaDirs) {
            listing = listing + "\n  Context.getExternalMediaDirs() : " + file
        }
        listing = listing + "\n  Context.getExternalCacheDir()  : " + _activity.externalCacheDir
        listing = listing + "\n  Context.getExternalFilesDir(null) : " + _activity.getExternalFilesDir(
            null
        )
        listing = listing + "\n  Context.getExternalFilesDir(DIRECTORY_PICTURES) : " + _activity.getExternalFilesDir(
            Environment.DIRECTORY_PICTURES
        )
        listing = listing + "\n  Context.getExternalFilesDir(DIRECTORY_DCIM) : " + _activity.getExternalFilesDir(
            Environment.DIRECTORY_DCIM
        )

        //	============= Enviroment Path Check(Need Permission) =================
        listing = listing + "\n Environment Path Lists\n"
        val daw: Int =
            _activity.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (daw == PackageManager.PERMISSION_GRANTED) {
            listing = listing + "\n  READ_EXTERNAL_STORAGE : PERMISSION_GRANTED"
        } else {
            listing = listing + "\n  READ_EXTERNAL_STORAGE : PERMISSION_DEINED"
        }
        // The same permission result gates the public-directory section after having been printed
        // above.
        if (daw == PackageManager.PERMISSION_GRANTED) {
            listing = listing + "\n Environment.getDownloadCacheDirectory() : " + Environment.getDownloadCacheDirectory()
            listing = listing + "\n Environment.getExternalStorageState() : " + Environment.getExternalStorageState()
            val esp_picture =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            listing = listing + "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : " + esp_picture
            listing = listing + "\n Environment.getExternalStorageState(DIRECTORY_PICTURES) : " + Environment.getExternalStorageState(
                esp_picture
            )
            // listFiles returns null for an unreadable directory, and the null check turns that
            // into an empty listing.
            if (esp_picture.exists()) {
                val pictureFiles = esp_picture.listFiles()
                if (pictureFiles != null) {
                    for (f in pictureFiles) {
                        listing = listing + "\n  " + f.name
                    }
                }
            }
            val esp_dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            listing = listing + "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : " + esp_dcim
            listing = listing + "\n Environment.getExternalStorageState(DIRECTORY_DCIM) : " + Environment.getExternalStorageState(
                esp_dcim
            )
            if (esp_dcim.exists()) {
                val dcimFiles = esp_dcim.listFiles()
                if (dcimFiles != null) {
                    // DCIM is listed two levels deep: each entry plus the entries of each
                    // subdirectory, all at the same indentation.
                    for (f in dcimFiles) {
                        listing = listing + "\n  " + f.name
                        if (f.isDirectory) {
                            val subFiles = f.listFiles()
                            if (subFiles != null) {
                                for (f2 in subFiles) {
                                    listing = listing + "\n  " + f2.name
                                }
                            }
                        }
                    }
                }
            }
        }

        //	============= PackageManager FeatureConfiguration Check =================
        listing = listing + "\n PackageManager.getSystemAvailableFeatures()"
        val pm = _activity.packageManager
        val features: Array<FeatureInfo> = pm.getSystemAvailableFeatures()
        for (fi in features) {
            // A FeatureInfo with a null name describes the OpenGL ES requirement rather than a
            // named feature. That entry, like any name hasSystemFeature rejects, falls to the else
            // branch and prints its version fields.
            if (fi.name != null && pm.hasSystemFeature(fi.name)) {
                if ((fi.flags and FeatureInfo.FLAG_REQUIRED) != 0) {
                    listing = listing + "\n  Requested " + fi.name
                } else {
                    listing = listing + "\n  Not Requested " + fi.name
                }
            } else {
                listing = listing + "\n  OpenGL ES : " + fi.reqGlEsVersion + '/' + fi.glEsVersion
            }
        }
        val am = _activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val conf = am.deviceConfigurationInfo
        val v = conf.reqGlEsVersion
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16. For example, 0x00030002 gives 0x00030002 and 0xFFFF0000 shifted right 16 = 3,
        // and 0x00030002 and 0xFFFF = 2, printed as "3.2".
        val version = (v and -0x10000).shr(16).toString() + "." + (v and 0xffff)
        listing = listing + "\n  OpenGL ES Version: $version"

        //	============= System Env Variable Check =================
        listing = listing + "\n System.getenv()"
        // Every environment variable, and below every Java system property, is appended verbatim
        // with no filtering.
        val envs: Map<String, String> = System.getenv()
        for ((key, value) in envs) {
            listing =
                listing + "\n  " + key + " = " + value
        }

        //	============= System TProperties Variable Check =================
        listing = listing + "\n System.getProperties()"
        val properties = System.getProperties()
        for (key in properties.stringPropertyNames()) {
            listing =
                listing + "\n  " + key + " = " + properties.getProperty(key)
        }
        return listing
    }

    /**
     * Score record for one profile. It holds a fixed weight, a hit counter starting at 0, the
     * profile name, and a cause text that starts with the name and gains one newline-separated
     * line per hit. Being an inner class, it can only be created through a detector instance.
     */
    inner class Emulator(
        private val iWeight: Int,
        name: String
    ) :
        Comparable<Any> {
        private var iRate: Int = 0
        public var cause : String = ""
        public var emulatorName : String = ""

        init {
            emulatorName = name
            cause = cause + name
        }

        /**
         * Rate is hits times weight, so 3 hits at weight 5 give 15. With no hits it is 0 whatever
         * the weight, which checkEmulator treats as no match.
         */
        fun getRate(): Int {
            return iRate * iWeight
        }

        /**
         * Every call counts once, even when several calls record the same reason.
         */
        fun increaseRate(cause: String) {
            iRate++
            this.cause += "\n" + cause
        }

        // Orders by descending rate so the most likely emulator comes first
        override fun compareTo(arg: Any): Int {
            // Returns 1 when this rate is lower, so higher rates sort first. Equal rates return
            // -1, and a non-Emulator argument compares as 0.
            if (arg is Emulator) {
                if (getRate() < arg.getRate()) {
                    return 1
                }
                return -1
            }
            return 0
        }

    }

    /**
     * Profile names passed to Emulator, which become emulatorName and the first line of cause. TAG
     * names the java.util.logging logger.
     */
    companion object {
        private const val TAG = "EmulatorDetector"
        val Genymotion = "Genymotion"
        val BlueStacks = "BlueStacks"
        val Andy = "Andy"
        val Nox = "Nox"
        val MEmu = "MEmu"
        val KoPlayer = "KoPlayer"
        val LDPlayer = "LDPlayer"
        val MuMu = "MuMu"
        val Default = "DefaultAndroid"
        val Gpg = "GPGEmulator"
        val Network = "IrregularNetwork"
        val Unknown = "Unknown"
    }

    /**
     * Runs when the detector is built. It asks java.util.logging for the TAG logger and falls back
     * to an anonymous logger if that throws, leaving _logger null only if both fail.
     */
    init {
        try {
            _logger = Logger.getLogger(TAG, null)
        } catch (ex: Exception) {
            try {
                _logger = Logger.getAnonymousLogger()
            } catch (ignored: Exception) {
            }
        }
    }
}
