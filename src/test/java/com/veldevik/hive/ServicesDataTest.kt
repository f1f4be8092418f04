/*
 * Checks the service calls that open no screen (data store, invitation data, local and remote
 * push, analytics, chat and match making), some through the Lua bridge and some by calling the SDK
 * classes directly. Results are read from ServicesEndpoints' shared collections, and every read
 * locks the collection it reads. SDK and server state persist between tests, so checks use
 * filters, single matches or before-and-after counts instead of absolute totals. awaited turns a
 * callback API into a value the chat and match making tests can assert on.
 */
package com.veldevik.hive

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.galvivo.Analytics
import com.galvivo.Chat
import com.galvivo.MatchMaking
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.push.PushKeys
import com.galvivo.push.local.LocalMessaging
import com.galvivo.push.local.LocalPushReceiver
import com.galvivo.push.local.PushResource
import com.galvivo.push.local.PushResourceHandler
import com.galvivo.standalone.HiveLifecycle
import com.veldevik.Start
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.ServicesEndpoints

/** The services' data jobs (data store, app invitation, push, analytics, chat, match making), after setup and guest sign-in. */
@RunWith(RobolectricTestRunner::class)
class ServicesDataTest {
    // The SDK's session outlives a test (static state): a later test's sign-in finds it still there.
    @Before
    fun signIn() {
        val signIn = Start.signedIn()
        assertTrue(signIn, signIn.startsWith("success") || signIn.contains("AuthV4SessionExist"))
    }

    /**
     * A request counts when a logged entry ends with a space and the path. Whatever comes before
     * the path is ignored, but a longer path that only contains it does not match.
     */
    private fun reached(path: String) = synchronized(ServicesEndpoints.requests) { ServicesEndpoints.requests.any { it.endsWith(" $path") } }

    /**
     * The callback stores its argument, and the test waits up to 10 000 ms for it. If no non-null
     * value has arrived by then, the test fails with AssertionError.
     */
    private fun <T> awaited(call: ((T) -> Unit) -> Unit): T {
        var value: T? = null
        call { value = it }
        Start.until(10_000) { value != null }
        return value ?: throw AssertionError("no answer")
    }

    @Test
    fun dataStoreGivesBackWhatWasSetAndRefusesAnEmptyKey() {
        // A set answers success with nothing after the space. A get answers with the stored text,
        // so 7 comes back as the string "7".
        assertEquals("success ", Start.result("HbrwSDKLua hiveDataStoreSetData 3 level 7"))
        assertEquals("success 7", Start.result("HbrwSDKLua hiveDataStoreGetMyData 4 level"))
        // A quoted empty key is refused, and the answer is exactly fail -1.
        assertEquals("fail -1", Start.result("HbrwSDKLua hiveDataStoreSetData 5 \"\" 7"))
    }

    @Test
    fun usersDataGivesEachPlayersValueUnderTheirId() {
        // Another player, 42, is written straight into the server's map, so the users query must
        // return that entry alongside the signed-in player's own value.
        synchronized(ServicesEndpoints.dataStore) { ServicesEndpoints.dataStore["42"] = mutableMapOf("hp" to "5") }
        assertEquals("success ", Start.result("HbrwSDKLua hiveDataStoreSetData 3 hp 77"))
        val result = Start.result("HbrwSDKLua hiveDataStoreGetUsersData 4 hp")
        assertTrue(result, result.startsWith("success "))
        val users = JSONObject(result.substringAfter(" "))
        // The answer maps each player id to its value. Comparing it as a map ignores key order,
        // and the signed-in player's key is its vid.
        assertEquals(mapOf("42" to "5", HiveLifecycle.account.vid to "77"), users.keys().asSequence().associateWith { users.getString(it) })
    }

    @Test
    fun appInvitationDataCarriesTheMessageLinksAndCampaigns() {
        val result = Start.result("HbrwSDKLua hiveGetAppInvitationData 3")
        assertTrue(result, result.startsWith("success "))
        val info = JSONObject(result.substringAfter(" ")).getJSONObject("info")
        // The message and every link must carry the signed-in player's vid parameter.
        val player = "vid=${HiveLifecycle.account.vid}"
        assertTrue(info.toString(), info.getString("inviteMessage").contains(player) && info.getString("inviteCommonLink").endsWith(player))
        assertTrue(info.getString("inviteFacebookLink").contains(player) && info.getString("inviteHivemsgLink").contains(player))
        assertTrue(info.getString("qrcode").startsWith("89504e47")) // a PNG
        val each = info.getJSONArray("eachCampaignList")
        val stage = info.getJSONArray("stageCampaignList")
        assertEquals(listOf("Invite a friend", "Invite three friends"), (0 until each.length()).map { each.getJSONObject(it).getString("title") })
        // Campaigns are compared in order: the titles of the each list, and goal totals 1 then 3
        // for the stage list.
        assertEquals(listOf(1, 3), (0 until stage.length()).map { stage.getJSONObject(it).getInt("goalTotal") })
    }

    @Test
    fun localPushAlarmPostsTheNotificationAndUnregisterRemovesIt() {
        val context = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Only alarms whose PendingIntent targets LocalPushReceiver count, so alarms scheduled
        // elsewhere by the SDK or by earlier tests are ignored.
        fun ours() = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.component?.className == LocalPushReceiver::class.java.name }
        // With after set, the notice is scheduled as an alarm rather than posted at once, and the
        // test fires that alarm itself instead of waiting.
        assertTrue(Start.result("HbrwSDKLua hiveRegisterLocalPush 3 {\"noticeID\":5,\"after\":60,\"title\":\"T\",\"msg\":\"M\"}").startsWith("success"))
        Start.until { ours().isNotEmpty() }
        alarms.fireAlarm(ours().single())
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        Start.until { notifications.allNotifications.isNotEmpty() }
        // android.text is the notification's body extra, which carries the msg field.
        assertEquals("M", notifications.allNotifications.single().extras.getCharSequence("android.text").toString())

        // Firing an alarm removes it from the shadow's list, so only notice 6 is left. An empty
        // list afterwards therefore means the unregister cancelled it.
        Start.result("HbrwSDKLua hiveRegisterLocalPush 4 {\"noticeID\":6,\"after\":60,\"msg\":\"M\"}")
        Cocos2dxLuaJavaBridge.callStaticMethod("HbrwSDKLua hiveUnregisterLocalPush 5 6")
        Start.until { ours().isEmpty() }
        assertTrue(ours().isEmpty())
    }

    @Test
    fun storedLocalPushIsArmedAgainAtItsWallClockTime() {
        val context = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Stored before a reboot, an hour after that boot; the clock since boot has restarted since.
        val at = System.currentTimeMillis()
        // The expected trigger below is at + 60 000, the wall-clock value passed here, and not
        // derived from 3 600 000, which counts from a boot clock that has since restarted.
        PushResourceHandler.add(context, 9, PushResource(context.packageName, 3_600_000, at, 60_000).apply { data = Push.LocalPush().apply { noticeID = 9 } })
        // loadConfig is private, so reflection makes it callable. The next line finds that it
        // re-armed the stored notice.
        LocalMessaging::class.java.getDeclaredMethod("loadConfig").apply { isAccessible = true }.invoke(LocalMessaging) // as on first use after boot
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getIntExtra("noticeID", 0) == 9 }
        // The stored entry is removed before the assertion, so it does not reach later tests even
        // when the check fails.
        PushResourceHandler.remove(context, 9)
        // RTC_WAKEUP is a wall-clock alarm type, so the trigger is an absolute time and not an
        // offset from boot.
        assertEquals(AlarmManager.RTC_WAKEUP to at + 60_000, alarm.type to alarm.triggerAtTime)
    }

    @Test
    fun remotePushStatusRoundTripsThroughTheStandIn() {
        // The token that FCM stores once Google Play services (absent here) hands one out.
        Property.INSTANCE.setValue(PushKeys.REGID_FCM, "fcm-token")
        // Consent goes in as booleans. The server receives it keyed by the stored FCM token, as 1
        // and 0 under agreement.
        assertTrue(Start.result("HbrwSDKLua hiveSetRemotePushStatus 3 {\"isAgreeNotice\":true,\"isAgreeNight\":false}").startsWith("success"))
        fun sent() = synchronized(ServicesEndpoints.pushTokens) { ServicesEndpoints.pushTokens["fcm-token"] }
        Start.until { sent() != null }
        assertEquals("{\"notice\":1,\"night\":0}", sent()?.optJSONObject("agreement").toString())
        val status = Start.result("HbrwSDKLua hiveGetRemotePushStatus 4")
        // Reading the status back gives the same two values. The text match also fixes the key
        // order: isAgreeNight, then isAgreeNotice.
        assertTrue(status, status.contains("\"isAgreeNight\":false,\"isAgreeNotice\":true"))
        // Malformed JSON leaves the player's consent as it was.
        Cocos2dxLuaJavaBridge.callStaticMethod("HbrwSDKLua hiveSetRemotePushStatus 5 {bad")
        // The malformed call is not awaited, so settle gives it time to run before the status is
        // read again.
        Start.settle()
        assertTrue(Start.result("HbrwSDKLua hiveGetRemotePushStatus 6").contains("\"isAgreeNotice\":true"))
    }

    @Test
    fun updateEventAndAnalyticsLogReachTheStandInButAnEmptyLogDoesNot() {
        // Other tests' logs without a category arrive as "test"; the program itself sends only install's hive_first_open here.
        fun count(key: String, value: String) = synchronized(ServicesEndpoints.analyticsLogs) { ServicesEndpoints.analyticsLogs.count { it.optString(key) == value } }
        // The test-category count is taken first, so the final check can show that the empty log
        // added nothing, whatever earlier tests sent.
        val unnamed = count("category", "test")
        // A game log is dropped while 50 logs wait; earlier tests' network logs may fill the queue.
        Start.until(10_000) { Analytics.remainAnalyticsLogCount < 40 }
        // The Update event is expected to arrive as a log with installType update.
        Cocos2dxLuaJavaBridge.callStaticMethod("HbrwSDKLua hiveSendEvent 3 Update")
        Cocos2dxLuaJavaBridge.callStaticMethod("HbrwSDKLua hiveSendAnalyticsLog 4 \"\"")
        Cocos2dxLuaJavaBridge.callStaticMethod("HbrwSDKLua hiveSendAnalyticsLog 5 {\"category\":\"data_test\"}")
        // Waits for both expected logs. The next line then checks that each arrived once and that
        // the empty log added none.
        Start.until(10_000) { count("category", "data_test") == 1 && count("installType", "update") == 1 }
        assertEquals(listOf(1, 1, unnamed), listOf(count("installType", "update"), count("category", "data_test"), count("category", "test")))
    }

    @Test
    fun chatCallsReachTheStandIn() {
        // Each chat call blocks on its listener through awaited, and the calls run in order:
        // connect, then create, then list.
        assertTrue(awaited<ResultAPI> { done -> Chat.connect(object : Chat.ConnectListener { override fun onResult(result: ResultAPI) = done(result) }) }.isSuccess)
        val params = Chat.CreateChannelParams("room", null, "Room", 8, Chat.ChannelType.PUBLIC, true, 0)
        assertTrue(awaited<ResultAPI> { done -> Chat.createChannel(params, object : Chat.CreateChannelListener { override fun onResult(result: ResultAPI) = done(result) }) }.isSuccess)
        val channels = awaited<ArrayList<Chat.Channel>> { done ->
            Chat.getChannels(null, object : Chat.GetChannelsListener { override fun onResult(result: ResultAPI, channels: ArrayList<Chat.Channel>, channelPage: Chat.ChannelPage?) = done(channels) })
        }
        // Exactly one channel is listed, the one just created, so the listing reflects the create.
        assertEquals(listOf("room"), channels.map { it.channelId })
    }

    @Test
    fun matchMakingRequestReachesTheStandIn() {
        val data = awaited<MatchMaking.MatchMakingData> { done ->
            MatchMaking.requestMatchMaking(3, 50, "x", object : MatchMaking.MatchMakingDataListener {
                override fun onMatchMakingData(result: ResultAPI, data: MatchMaking.MatchMakingData) = done(data)
            })
        }
        // requestPoint echoes the 50 passed in, and the request log must show a path built from
        // match id 3.
        assertEquals(50, data.requestPoint)
        assertTrue(reached("/client/matchmakings/3/request"))
    }
}
