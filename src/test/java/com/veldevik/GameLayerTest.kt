/*
 * Drives the SDK's Lua-facing methods in an app launched under Robolectric by sending "HbrwSDKLua
 * method funcID args" lines through Cocos2dxLuaJavaBridge. Synchronous answers come back as the
 * call's return string. Callbacks are read from Start.reached, the "funcID status json" lines that
 * Start captures from standard output. Each test first launches the activity through Start.launch.
 * Device state such as network, installed packages and permissions is set through Robolectric
 * shadows before the calls that read it.
 */
package com.veldevik

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.MediaStore
import co.ab180.airbridge.Airbridge
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.veldevik.os.HbrwCaptureActivity
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/** The game layer's groups of jobs, called through the Lua bridge in the launched app. */
@RunWith(RobolectricTestRunner::class)
class GameLayerTest {
    /**
     * Start.reached is static and shared by every test in the JVM; without clearing it, results(n)
     * could be met by lines an earlier test left.
     */
    @Before fun clear() = Start.reached.clear()

    /**
     * Prefixes the bridge class name; the return is the method's synchronous value as a string.
     */
    private fun call(line: String): String = Cocos2dxLuaJavaBridge.callStaticMethod("HbrwSDKLua $line")

    /** What reached Lua (`funcID status json`), once [count] results are in or 10 s have passed. */
    private fun results(count: Int): List<String> {
        // Idles the main looper while waiting. After 10 s it returns whatever has arrived, so too
        // few results show up as an assertion mismatch rather than a timeout.
        Start.until(10_000) { Start.reached.size >= count }
        return Start.reached.toList()
    }

    @Test
    fun appInfo() {
        Start.launch()
        assertEquals("com.veldevik.games.dv", call("getApplicationId 1"))
        // The 4 GiB that Start gives the device is 4L shl 30 bytes, which is 4096 MiB.
        assertEquals("4096.0", call("getPhysicalMemoryMB 2"))
        assertEquals(35, JSONObject(call("getSystemInfo 3")).getInt("VERSION_SDK_INT"))
        assertEquals("true", call("isInstalled 4 com.veldevik.games.dv"))
        // The quoted argument is an empty package name, which is reported as not installed.
        assertEquals("false", call("isInstalled 5 \"\""))
    }

    @Test
    fun appControl() {
        val activity = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("dv://event?id=7")))
        assertEquals("dv://event?id=7", call("consumeDeepLinkUrl 1"))
        // The deep link is handed out once; a second read gives the empty string.
        assertEquals("", call("consumeDeepLinkUrl 2"))
        call("setTextToClipboard 3 \"hello dragon\"")
        assertEquals("hello dragon", call("getTextFromClipboard 4"))
        call("setAppIcon 5 Dark")
        // "Gold" is not a known icon key, so this fails, and getAppIcon afterwards still reports
        // Dark.
        call("setAppIcon 6 Gold")
        call("getAppIcon 7")
        call("setScreenOrientationPolicy 8 1")
        call("openInAppBrowser 9 https://example.com/news")
        call("openInAppBrowser 10 market://details")
        // Only the three icon calls are expected to produce callback lines here.
        assertEquals(listOf("5 success Dark", "6 fail unknown app icon key: Gold", "7 success Dark"), results(3))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        // http(s) opens a custom tab; any other scheme a plain view.
        val tabs = Start.startedScreens().associate { it.scheme to it.hasExtra("android.support.customtabs.extra.TITLE_VISIBILITY") }
        assertEquals(mapOf("https" to true, "market" to false), tabs)
    }

    @Test
    fun device() {
        val activity = Start.launch()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A capabilities object with the Wi-Fi transport, attached to the active network, makes
        // networkGetInterface answer "Wifi".
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        assertEquals("Wifi", call("networkGetInterface 1"))

        // After funcID come the alarm id (7 here), the title, the body and the trigger time in
        // epoch milliseconds.
        call("notificationSetExactAlarm 2 7 Dragon \"Your egg hatched\" 4000000000000")
        call("notificationSetExactAlarm 3 8 Dragon \"Energy is full\" 4000000100000")
        call("notificationCancelAlarm 4 7")
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Cancelling id 7 removed the first alarm, so only id 8's trigger time is left.
        assertEquals(listOf(4_000_000_100_000L), alarms.scheduledAlarms.map { it.triggerAtTime })

        // No location permission has been granted yet.
        assertEquals("denied", call("locationGetPermissionStatus 5"))
        call("nativeShareNew 6")
        call("nativeShareSetCallback 7")
        // A missing file makes the share fail. The failure is reported under 7, the setCallback
        // call's funcID.
        call("nativeShareAddFile 8 /no/such/file.png")
        call("nativeShareShare 9")
        // With this package installed, checkRootingStatus reports ROOTING_PACKAGES.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        call("checkRootingStatus 10")
        call("scannerScanCode 11")
        // The permission is granted only after the status check, so the location request gets past
        // the permission and reaches the location service.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        call("locationSetOnFail 12")
        call("locationRequestLocation 13")
        // The first three lines, in arrival order; any later lines are ignored.
        val (share, root, location) = results(3)
        assertEquals(listOf("7 fail file not found: /no/such/file.png", "10 success ROOTING_PACKAGES"), listOf(share, root))
        // No Play services here to locate the device.
        assertTrue(location, location.startsWith("12 fail") && location.contains("LocationServices.API is not available"))
        // Without the camera permission the scanner still opens; it asks for it itself.
        assertEquals(HbrwCaptureActivity::class.java.name, Start.startedScreens().single().component!!.className)
    }

    @Test
    fun captureSavesAnImageToTheGallery() {
        val activity = Start.launch()
        // Writes a small file into the app's files directory for the capture call to copy.
        val shot = File(activity.filesDir, "shot.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        // Start.result waits for funcID 1 and returns "status json", here the saved file's name.
        assertEquals("success shot.png", Start.result("HbrwSDKLua captureSaveImageToGallery 1 ${shot.path} DragonShots"))
        assertEquals("fail File not found.", Start.result("HbrwSDKLua captureSaveImageToGallery 2 /no/such/shot.png DragonShots"))
        val gallery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Finds the copy by display name in the external images collection; if no row matched,
        // getLong would throw after moveToFirst returned false.
        val id = activity.contentResolver.query(gallery, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DISPLAY_NAME} = ?", arrayOf("shot.png"), null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        val saved = activity.contentResolver.openInputStream(ContentUris.withAppendedId(gallery, id))!!.use { it.readBytes() }
        assertTrue(saved.contentEquals(shot.readBytes()))
    }

    @Test
    fun firebase() {
        Start.launch()
        // Fetching before initialize fails with "not initialized.".
        call("firRemoteConfigFetchAndActivate 1")
        assertEquals("ok", call("crashlyticsSetKeyInt 2 stage 3"))
        assertEquals("ok", call("firAnalyticsLogEvent 3 level_up {\"level\":3}"))
        call("firRemoteConfigInitialize 4 true")
        call("firRemoteConfigFetchAndActivate 5")
        // No Firebase server here, so the fetch fails; unset keys read as the defaults.
        assertEquals(listOf("1 fail not initialized.", "5 fail "), results(2))
        assertEquals("", call("firRemoteConfigGetString 6 event_banner"))
        assertEquals("0", call("firRemoteConfigGetInt 7 max_stamina"))
    }

    @Test
    fun consent() {
        Start.launch()
        call("cmpLoadConsentIfNeeded 1")
        call("cmpPresentPrivacyOptionForm 2")
        // Loading consent succeeds, and the privacy form is reported as not required.
        assertEquals(listOf("1 success true", "2 fail Privacy options form is not required."), results(2))
        assertEquals("true", call("cmpCanRequestAds 3"))
        assertEquals("false", call("cmpRequirePrivacyOption 4"))
    }

    @Test
    fun ads() {
        Start.launch()
        call("adMobInitialize 1")
        // The empty unit id fails with "Invalid ad unit ID." under funcID 2.
        call("adMobCreateRewardAd 2 \"\"")
        call("adMobLoadRewardAd 3 \"\"")
        call("adMobCreateRewardAd 4 ca-app-pub-1/2")
        call("adMobLoadRewardAd 5 ca-app-pub-1/2")
        // Waits for three lines: initialize's, unit 2's failure and unit 4's load, before showing.
        results(3)
        call("adMobShowRewardAd 6 ca-app-pub-1/2")
        // The two units load side by side: each unit's own results in order.
        val byUnit = results(6).groupBy({ it.substringBefore(" ") }, { it.substringAfter(" ") }) - "1"
        assertEquals(mapOf("2" to listOf("fail Invalid ad unit ID."), "4" to listOf("load ", "open ", "reward ", "close ")), byUnit)
    }

    @Test
    fun appLovin() {
        Start.launch()
        call("appLovinInitialize 1")
        call("appLovinCreateRewardAd 2 0123456789abcdef")
        call("appLovinLoadRewardAd 3 0123456789abcdef")
        // Nothing answers initialize: the SDK's getInstance, finding the manifest's applovin.sdk.key,
        // starts the SDK its older way, which ignores initialize. The unit's results come through its
        // creation's callback: no network here, so the load fails.
        val load = results(1).single()
        // The load outcome arrives under 2, the create call's funcID.
        assertTrue(load, load.startsWith("2 fail "))
        call("appLovinShowRewardAd 4 0123456789abcdef")
        // Showing a unit that never loaded adds a second failure under 2.
        assertEquals("2 fail AppLovinRewardAdUnit wasn't ready yet.", results(2).last())
    }

    @Test
    fun playGames() {
        Start.launch()
        // Sign-in fails on the host device.
        assertEquals("FAIL Sign-in failed", Start.result("HbrwSDKLua playGamesRequestSignIn 1"))
        assertEquals("false", call("playGamesIsAuthenticated 2"))
    }

    @Test
    fun meta() {
        val activity = Start.launch()
        assertEquals(listOf("false", "", ""), listOf(call("metaIsConnected 1"), call("metaGetAccessToken 2"), call("metaGetUserId 3")))
        // Asking for friends before any login fails with "Not logged in".
        call("metaGetFriends 4 25 null")
        call("metaConnect 5")
        // metaConnect starts the login activity for a result; answering it with RESULT_CANCELED
        // yields the cancel line under 5.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, login.intent.component!!.className)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("4 fail Not logged in", "5 cancel User cancelled"), results(2))
        // A finished sign-in leaves the SDK's current token: sharing opens Facebook's share screen.
        AccessToken.setCurrentAccessToken(AccessToken("token-1", FacebookSdk.getApplicationId(), "user-1", null, null, null, null, null, null, null))
        assertEquals(listOf("true", "token-1", "user-1"), listOf(call("metaIsConnected 6"), call("metaGetAccessToken 7"), call("metaGetUserId 8")))
        call("metaShareLinkContent 9 https://example.com null")
        assertEquals(FacebookActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        // No Graph API here: the friends request fails.
        call("metaGetFriends 10 25 null")
        // The third line is the friends request's.
        val friends = results(3).last()
        assertTrue(friends, friends.startsWith("10 fail "))
        call("metaDisconnect 11")
        // The fourth line is the logout's.
        assertEquals("11 success Logged out", results(4).last())
        assertEquals("false", call("metaIsConnected 12"))
    }

    @Test
    fun attribution() {
        Start.launch()
        // Tracking stays off until airbridgeStartTracking.
        assertFalse(Airbridge.isTrackingEnabled())
        call("airbridgeStartTracking 1")
        assertTrue(Airbridge.isTrackingEnabled())
        call("airbridgeSetEnable 2 false")
        assertFalse(Airbridge.isSDKEnabled())
    }

    @Test
    fun resetLuaBindingWrapsAndResultsStillArrive() {
        Start.launch()
        // Starting from 65534, resetLuaBinding leaves processId at 1, and the next call must still
        // deliver its result.
        HbrwSDK.processId = 65534
        call("resetLuaBinding 1")
        assertEquals(1, HbrwSDK.processId)
        // On Android this request succeeds with an empty json.
        assertEquals("success ", Start.result("HbrwSDKLua requestIosAppTrackingTransparency 2"))
    }
}
