/*
 * Opens the services' screens and dialogs through the Lua bridge, builds the started activity with
 * Robolectric as the system would, then closes it and checks the answer that reaches Lua. open
 * waits for a started intent and checks its class. close clears the old answer for the id, presses
 * back and destroys the activity if it is finishing. call clears the answer for the line's id and
 * fires the line without waiting for its answer. Promotion calls answer twice under one id, OPENED
 * and then CLOSED, so the stored answer has to be cleared before waiting for the second.
 */
package com.veldevik.hive

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.HiveActivity
import com.galvivo.base.Property
import com.galvivo.promotion.PromotionDialog
import com.galvivo.promotion.ui.PromotionPopupDialog
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.promotion.ui.news.NewsV2BannerFragment
import com.galvivo.ui.HiveUiActivity
import com.veldevik.Start
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The services' screens, called through the bridge after setup and a guest sign-in. */
@RunWith(RobolectricTestRunner::class)
class ServicesScreenTest {
    @Before
    fun signIn() {
        Start.signedIn()
    }

    /** Opens the screen that the last call started, once it has started, as Android would. */
    private fun <T : Activity> open(screen: Class<T>): ActivityController<T> {
        val started = mutableListOf<Intent>()
        // startedScreens is polled and its results kept until at least one intent is found, and
        // the last one found is the screen the latest call asked for.
        Start.until { started.addAll(Start.startedScreens()); started.isNotEmpty() }
        val intent = started.last()
        // A call that starts a different screen fails here, before that screen is built.
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup()
    }

    /** Closes the screen with the back key, as Android would; gives back what then reaches Lua for [funcID]. */
    private fun close(screen: ActivityController<*>, funcID: Int): String? {
        // The id already holds the OPENED answer. Removing it makes await wait for the answer sent
        // on closing.
        Start.results.remove(funcID)
        screen.get().onBackPressed()
        // Only a finishing activity is taken down through pause, stop and destroy, so a screen
        // that handles back without closing stays alive.
        if (screen.get().isFinishing) screen.pause().stop().destroy()
        return Start.await(funcID)
    }

    /** Makes the bridge call [line] ("HbrwSDKLua method funcID args...") and idles a while. */
    private fun call(line: String) {
        // The funcID is the line's third word, for example 3 in "HbrwSDKLua hiveShowCommunity 3
        // false".
        Start.results.remove(line.split(" ")[2].toInt())
        Cocos2dxLuaJavaBridge.callStaticMethod(line)
        Start.settle()
    }

    @Test
    fun noticeAndNewsOpenWithTheStandInsBannersAndReportClosing() {
        // For notices, OPENED is the call's own result and comes back before the screen is built.
        assertTrue(Start.result("HbrwSDKLua hiveShowPromotionNotice 4 false").endsWith("\"info\":\"OPENED\"}"))
        val notice = open(NewsV2Activity::class.java)
        // Exactly one banner fragment must exist, and its root view is the RecyclerView.
        val banners = notice.get().supportFragmentManager.fragments.filterIsInstance<NewsV2BannerFragment>().single().view as RecyclerView
        assertEquals(2, banners.adapter?.itemCount)
        // While the notice is open, a news request under another id is refused with
        // PromotionAlreadyShowing.
        assertTrue(Start.result("HbrwSDKLua hiveShowPromotionNews 6 false").contains("PromotionAlreadyShowing")) // one at a time
        assertTrue(close(notice, 4)!!.endsWith("\"info\":\"CLOSED\"}"))

        // Once the notice has closed, news opens in the same activity class.
        assertTrue(Start.result("HbrwSDKLua hiveShowPromotionNews 5 false").endsWith("\"info\":\"OPENED\"}"))
        assertTrue(close(open(NewsV2Activity::class.java), 5)!!.endsWith("\"info\":\"CLOSED\"}"))
    }

    @Test
    fun targetMenuWithAPercentSignOpensTheNews() {
        // The target argument carries a bare percent sign, and the call must still open the news
        // screen.
        assertTrue(Start.result("HbrwSDKLua hiveShowPromotionTargetMenu 7 100%").endsWith("\"info\":\"OPENED\"}"))
        assertTrue(close(open(NewsV2Activity::class.java), 7)!!.endsWith("\"info\":\"CLOSED\"}"))
    }

    @Test
    fun bannerDontShowAgainPidsAreListedForTheBannerRequest() {
        // The entry for pid 7 records a click time of now, so it still counts as don't-show-again.
        Property.INSTANCE.setValue("promotion.dont_show_again_click_period_data", "[{\"pid\":\"7\",\"period\":3,\"clickDate\":${System.currentTimeMillis()}}]")
        val pids = PromotionDialog.getDontShowAgainPidListFromType("banner", null).toString()
        // The property is removed before the assertion, so a failing check does not leave it
        // behind for other tests.
        Property.INSTANCE.removeValue("promotion.dont_show_again_click_period_data")
        assertEquals("[\"7\"]", pids)
    }

    @Test
    fun badgeInfoIsTheStandInsBadges() {
        val badges = Start.result("HbrwSDKLua hiveGetBadgeInfo 3")
        assertTrue(badges, badges.startsWith("success") && badges.contains("\"target\":\"NOTICE\"") && badges.contains("\"target\":\"NEWS\""))
    }

    @Test
    fun communityOpensItsWebViewAndReportsClosing() {
        call("HbrwSDKLua hiveShowCommunity 3 false")
        assertTrue(close(open(HiveUiActivity::class.java), 3)!!.startsWith("success"))
    }

    @Test
    fun exitPopupOpensItsDialogAndReportsCancel() {
        call("HbrwSDKLua hiveShowExitPopup 3")
        val screen = open(HiveUiActivity::class.java)
        // Here OPENED is awaited after the activity is built rather than read as the call's
        // result.
        assertTrue(Start.await(3)!!.endsWith("\"info\":\"OPENED\"}"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PromotionPopupDialog && dialog.isShowing)
        // The OPENED answer is cleared so that the next await reads the answer sent when the
        // dialog closes.
        Start.results.remove(3)
        dialog.onBackPressed()
        // Back on the dialog reports CANCEL as its message with CLOSED, and it finishes the
        // hosting activity.
        assertTrue(Start.await(3)!!.contains("\"message\":\"CANCEL\"},\"info\":\"CLOSED\""))
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }

    @Test
    fun permissionsAreAskedAndTheAnswersReported() {
        // The trailing comma leaves an empty last item, and only the two named permissions are
        // asked for.
        call("HbrwSDKLua hiveRequestPermissions 3 android.permission.CAMERA,android.permission.RECORD_AUDIO,")
        Start.until { shadowOf(HiveActivity.recentActivity).lastRequestedPermission != null }
        val asked = shadowOf(HiveActivity.recentActivity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // The answer grants the first permission and denies the second. The result splits them
        // into granted and denied lists.
        HiveActivity.recentActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue(Start.await(3)!!.contains("\"granted\":[\"android.permission.CAMERA\"],\"denied\":[\"android.permission.RECORD_AUDIO\"]"))
        // an empty list is refused before anything is asked
        val empty = Start.result("HbrwSDKLua hiveRequestPermissions 4 \"\"")
        assertTrue(empty, empty.contains("\"code\":\"PlatformHelperEmptyPermissions\""))
    }
}
