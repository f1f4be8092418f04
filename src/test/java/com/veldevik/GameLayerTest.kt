package com.veldevik

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import co.ab180.airbridge.Airbridge
import com.veldevik.ads.AdType
import com.veldevik.ads.HbrwAppLovin
import com.veldevik.app.HbrwActivity
import com.veldevik.firebase.HbrwCrashlytics
import com.veldevik.firebase.HbrwFirebaseAnalytics
import com.veldevik.firebase.HbrwFirebaseRemoteConfig
import com.veldevik.google.HbrwCMP
import com.veldevik.google.HbrwPlayGamesAuth
import com.veldevik.meta.HbrwMeta
import com.veldevik.os.HbrwApplication
import com.veldevik.os.HbrwNetwork
import com.veldevik.os.HbrwSystemInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The game layer's jobs, called as the bridge calls them, in the launched activity. */
@RunWith(RobolectricTestRunner::class)
class GameLayerTest {
    private val results = mutableListOf<Pair<String, String>>()
    private val callback: (String, String) -> Unit = { status, json -> results.add(status to json) }

    private fun launch(intent: Intent? = null): HbrwActivity = Start.launch(intent)

    private fun settle(millis: Long = 2000, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        } while (!until() && System.currentTimeMillis() < end)
    }

    @Test
    fun appInfo() {
        val activity = launch()
        assertEquals("com.veldevik.games.dv", HbrwApplication.getApplicationId(activity))
        assertTrue(JSONObject(HbrwSystemInfo.getInfoAsJson()).length() > 0)
    }

    @Test
    fun deepLinkOfTheLaunchIntentIsHandedOutOnce() {
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("dv://event?id=7")))
        assertEquals("dv://event?id=7", HbrwApplication.consumeDeepLinkUrl())
        assertEquals("", HbrwApplication.consumeDeepLinkUrl())
    }

    @Test
    fun appIconSwitchesBetweenTheAliases() {
        val activity = launch()
        HbrwApplication.setAppIcon(activity, "Dark", callback)
        HbrwApplication.setAppIcon(activity, "Gold", callback)
        HbrwApplication.getAppIcon(activity, callback)
        assertEquals(listOf("success" to "Dark", "fail" to "unknown app icon key: Gold", "success" to "Dark"), results)
    }

    @Test
    fun rewardAdRefusesABlankUnitAndRunsLoadShowRewardClose() {
        launch()
        val sdk = HbrwSDK.getInstance()
        sdk.initAdMob()
        val adMob = sdk.adMob
        adMob.initialize(callback)
        settle { results.isNotEmpty() }
        for (unit in listOf("", "ca-app-pub-1/2")) {
            val before = results.size
            adMob.createAd(unit, AdType.REWARD_VIDEO, callback)
            adMob.loadAd(unit, AdType.REWARD_VIDEO)
            settle { results.size > before }
        }
        adMob.showAd("ca-app-pub-1/2", AdType.REWARD_VIDEO)
        settle { results.size > 5 }
        assertEquals(listOf("success", "fail", "load", "open", "reward", "close"), results.map { it.first })
        assertEquals("Invalid ad unit ID.", results[1].second)
        results.clear()
        HbrwAppLovin.initialize(callback) // the manifest names no AppLovin key
        assertEquals("fail", results.single().first)
    }

    @Test
    fun attributionTracksOnlyWhenStartedAndPassesDeepLinksOn() {
        launch()
        val airbridge = HbrwSDK.getInstance().airbridge
        assertFalse(Airbridge.isTrackingEnabled())
        airbridge.startTracking()
        assertTrue(Airbridge.isTrackingEnabled())
        assertTrue(airbridge.handleDeeplink(Intent(Intent.ACTION_VIEW, Uri.parse("dv://promo"))))
        assertEquals("dv://promo", HbrwApplication.consumeDeepLinkUrl())
        assertFalse(airbridge.handleDeferredDeeplink())
    }

    @Test
    fun deviceAlarmsAndNetwork() {
        val activity = launch()
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val notification = HbrwSDK.getInstance().notification
        notification.setExactAlarm(7, "Dragon", "Your egg hatched", 4_000_000_000_000L)
        notification.setExactAlarm(8, "Dragon", "Energy is full", 4_000_000_100_000L)
        notification.cancelAlarm(7)
        assertEquals(listOf(4_000_000_100_000L), alarms.scheduledAlarms.map { it.triggerAtTime })

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        assertTrue(HbrwNetwork.getInstance().connected)
        assertEquals("Cellular", HbrwNetwork.getInstance().networkInterface)
    }

    @Test
    fun consentNeedsNoFormHere() {
        launch()
        HbrwCMP.loadConsentIfNeeded(callback)
        HbrwCMP.presentPrivacyOptionForm(callback)
        assertEquals("success" to "true", results[0])
        assertEquals("fail", results[1].first)
        assertTrue(HbrwCMP.canRequestAds())
        assertFalse(HbrwCMP.requirePrivacyOption())
    }

    @Test
    fun playGamesSignInFailsWithoutPlayGames() {
        val auth = HbrwPlayGamesAuth.getInstance(launch())
        auth.requestSignIn(callback)
        ShadowLooper.idleMainLooper()
        assertEquals("FAIL", results.single().first)
        assertFalse(auth.isUserAuthenticated)
    }

    @Test
    fun metaRefusesWithoutItsSdk() {
        launch()
        HbrwMeta.connect(callback)
        HbrwMeta.shareLinkContent("https://example.com", null, callback)
        assertEquals(listOf("fail", "fail"), results.map { it.first })
        assertFalse(HbrwMeta.isConnected())
    }

    @Test
    fun firebaseRunsAndRemoteConfigFetchesOnlyAfterInitialize() {
        launch()
        HbrwCrashlytics.setUid("player-1")
        HbrwCrashlytics.setKeyInt("stage", 3)
        HbrwFirebaseAnalytics.logEvent("level_up", "{\"level\":3}")
        HbrwFirebaseRemoteConfig.fetchAndActivate(callback)
        HbrwFirebaseRemoteConfig.initialize(true)
        HbrwFirebaseRemoteConfig.fetchAndActivate(callback)
        settle(10_000) { results.size > 1 }
        // No Firebase server here, so the fetch fails; unset keys read as the defaults.
        assertEquals(listOf("fail" to "not initialized.", "fail" to ""), results)
        assertEquals("", HbrwFirebaseRemoteConfig.getString("event_banner"))
        assertEquals(0L, HbrwFirebaseRemoteConfig.getLong("max_stamina"))
    }
}
