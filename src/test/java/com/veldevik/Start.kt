package com.veldevik

import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import androidx.startup.InitializationProvider
import com.applovin.sdk.AppLovinInitProvider
import com.facebook.internal.FacebookInitProvider
import com.galvivo.promotion.PromotionImpl
import com.veldevik.app.HbrwActivity
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.HiveServer
import java.io.File
import java.io.PrintStream
import java.security.Security
import java.util.concurrent.ConcurrentHashMap
import java.time.Duration
import java.util.Collections

/**
 * The program's start: launches the launcher activity under Robolectric, the Android host here,
 * and plays the Lua engine's side with the engine stand-in. Calls are read one a line, as
 * `Class method args...`, from the file named by -Dcalls=FILE or from standard input; '#' starts
 * a comment. Each synchronous result is printed as `= value`, each callSDKResult as
 * `funcID status json` when it arrives, each screen that the call started as `started intent`.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(Session::class.java)
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    /**
     * Idles the main looper for a while, so results from other threads arrive in order. Its clock
     * runs five times faster than real time, so delayed tasks (retries, timeouts) fire too.
     */
    fun settle(millis: Long = System.getProperty("settle", "1000").toLong()) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Launches the launcher activity as Android would, with the server stand-in running: Android
     * creates the manifest's start-up providers (AppLovin's, androidx.startup's, which runs the app's
     * initializers, and Facebook's, in their init order) before the first activity; Robolectric
     * installs no provider by itself. Robolectric keeps the SDK's objects from one test
     * to the next but drops the main looper's messages: a promotion update that an earlier test
     * left waiting for its banner images would never end, so a new start has none running.
     */
    fun launch(intent: Intent? = null): HbrwActivity {
        HiveServer.start()
        device()
        Robolectric.setupContentProvider(AppLovinInitProvider::class.java, "com.veldevik.games.dv.applovininitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.veldevik.games.dv.androidx-startup")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.veldevik.games.dv.FacebookInitProvider")
        return Robolectric.buildActivity(HbrwActivity::class.java, intent).setup().get()
            .also { PromotionImpl.runningUpdate.set(false) }
    }

    /** What reached Lua for each funcID ("status json"), taken from the bridge's printed lines. */
    val results = ConcurrentHashMap<Int, String>()

    /** Every line that reached Lua (`funcID status json`), in order. */
    val reached: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        System.setOut(object : PrintStream(System.out, true) {
            override fun println(x: Any?) {
                super.println(x)
                Regex("^(\\d+) (.*)$", RegexOption.DOT_MATCHES_ALL).find(x.toString())?.let {
                    results[it.groupValues[1].toInt()] = it.groupValues[2]
                    reached.add(it.value)
                }
            }
        })
    }

    /**
     * Makes the bridge call [line] ("HbrwSDKLua method funcID args...") and idles the main looper
     * until the result for its funcID reaches Lua; gives back that result.
     */
    fun result(line: String, millis: Long = 20_000): String {
        val funcID = line.split(" ")[2].toInt()
        results.remove(funcID)
        Cocos2dxLuaJavaBridge.callStaticMethod(line)
        return await(funcID, millis) ?: throw AssertionError("no result for $line")
    }

    /** Idles the main looper until a result for [funcID] reaches Lua (e.g. once a screen closes). */
    fun await(funcID: Int, millis: Long = 20_000): String? {
        until(millis) { results[funcID] != null }
        return results[funcID]
    }

    /** Idles the main looper until [done] holds or [millis] have passed. */
    fun until(millis: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Launches, sets the SDK up and signs in as a guest, as the game does; the sign-in's result. */
    fun signedIn(): String {
        launch()
        check(result("HbrwSDKLua hiveSetup 1").startsWith("success")) { "setup failed" }
        result("HbrwSDKLua hiveSignOut 2") // a session that an earlier test of this JVM left in memory
        return result("HbrwSDKLua hiveSignInWithProvider 2 GUEST")
    }

    /**
     * Robolectric's device has no camera, no location and no memory: the start's device is a
     * phone with a camera, location and 4 GiB (1 GiB free). Android grants the app's internet
     * permission at install (a normal permission); Robolectric grants none. -Ddevice.play_services=1
     * installs Play services. Its Android Keystore is [AndroidKeyStoreStandIn].
     */
    private fun device() {
        val app = RuntimeEnvironment.getApplication()
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 1L shl 30 })
        if (System.getProperty("device.play_services") == "1") {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        }
    }

    /** The screens that the app started since the last look, as the host would open them. */
    fun startedScreens(): List<Intent> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    /** A chooser is shown with the intent it offers. */
    private fun printStarted() = startedScreens().forEach {
        println("started " + (it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: it).toUri(0))
    }

    @RunWith(RobolectricTestRunner::class)
    class Session {
        @Test
        fun run() {
            launch()
            settle()
            printStarted()
            val file = System.getProperty("calls")
            val input = if (file.isNullOrEmpty()) System.`in`.bufferedReader() else File(file).bufferedReader()
            input.lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach {
                println("> $it")
                println("= " + Cocos2dxLuaJavaBridge.callStaticMethod(it))
                settle()
                printStarted()
            }
        }
    }
}
