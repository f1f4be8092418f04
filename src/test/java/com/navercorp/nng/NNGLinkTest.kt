/*
 * Tests the NNG SDK through NNGLink: setUp runs NngExample.initialize before every test, which
 * starts NngServerStandIn, launches the host activity and waits for the "loaded" event, so each
 * test begins with the module and session set up. Tests then call an entry point, idle the main
 * looper with settle until a dialog or page appears, and read the outcome from Robolectric
 * shadows: the latest AlertDialog's items, the WebView's last loaded url or the started
 * activities. A second class checks that the HbrwNaverGame bridge reports the SDK off.
 */
package com.navercorp.nng

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.navercorp.nng.NngExample.events
import com.navercorp.nng.NngExample.initialize
import com.navercorp.nng.NngExample.latestDialog
import com.navercorp.nng.NngExample.settle
import com.navercorp.nng.android.sdk.InAppBrowserActivity
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.navercorp.nng.android.sdk.ui.custom.RoundRectFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.nng.NngServerStandIn
import unnamed.ActivityHolder
import unnamed.GalleryPicker
import unnamed.WebPageDialog
import unnamed.NaverLoginHelper
import unnamed.TokenStore

@RunWith(RobolectricTestRunner::class)
class NNGLinkTest {
    private lateinit var activity: android.app.Activity

    @Before
    fun setUp() {
        // events lives in the NngExample object and outlives each test; clearing it lets a test
        // expect exactly the events its own initialize produced.
        events.clear()
        GalleryPicker.observer = null // a static of the SDK, left by the previous test's application
        // Clears recorded dialogs so latestDialog only finds ones shown during this test.
        ShadowAlertDialog.reset()
        activity = initialize()
    }

    @Test
    fun initModuleReportsLoadedAndSessionSetUpStoresTheClient() {
        assertEquals(listOf("loaded"), events)
        assertTrue(NNGLink.checkInitialized())
        assertEquals("dvclient", TokenStore.getClientId())
        // The client id is readable through TokenStore yet must not sit as a plain value in the
        // login library's preference file.
        assertFalse(activity.getSharedPreferences("NaverOAuthLoginEncryptedPreferenceData", 0).all.values.contains("dvclient"))
        assertNotNull(NaverLoginHelper.instance)
    }

    @Test
    fun initLifecycleTrackerWatchesScreenshots() {
        // The screenshot watcher must be registered as a content observer on external images; it
        // is found by identity among that uri's observers.
        val observers = shadowOf(activity.contentResolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        assertTrue(observers.contains(GalleryPicker.observer))
    }

    @Test
    fun startHomeListsTheBoards() {
        NNGLink.startHome(activity)
        // The board list arrives from other threads, so the looper is idled until a dialog shows,
        // for at most the three-second default.
        settle({ latestDialog() != null })
        assertEquals(listOf("공지사항", "자유게시판"), shadowOf(latestDialog()).items.map { it.toString() })
    }

    @Test
    fun writeFeedWithEmptyTitleReportsTheError() {
        // With an empty title writeFeed returns the message of the dialog shown instead of
        // posting.
        assertEquals("제목을 입력해 주세요.", NngExample.writeFeed(activity, ""))
    }

    @Test
    fun writeFeedPostsAndStartBoardAndStartFeedShowIt() {
        NngExample.writeFeed(activity, "Hello")
        // The feed posted last on the server is the one just written; its id drives the board and
        // page checks below.
        val feed = NngServerStandIn.feeds.last()
        assertEquals("Hello", feed.title)
        // Reset so the wait below finds the board dialog rather than one left by writeFeed.
        ShadowAlertDialog.reset()
        NNGLink.startBoard(activity, 2)
        settle({ latestDialog() != null })
        assertTrue(shadowOf(latestDialog()).items.map { it.toString() }.contains("Hello"))
        NNGLink.startFeed(activity, feed.feedId, true)
        // The page opens asynchronously; the wait ends once ActivityHolder.listener is set, and
        // the cast expects a WebPageDialog.
        settle({ ActivityHolder.listener != null })
        val page = (ActivityHolder.listener as WebPageDialog).fragment
        // The feed's detail path is kept as the landing url while the WebView itself has loaded an
        // address ending in /sdkDetail.
        assertTrue(page.oauthLandingUrl!!.endsWith("/board/detail/${feed.feedId}"))
        assertTrue(shadowOf(page.webView).lastLoadedUrl.endsWith("/sdkDetail"))
    }

    @Test
    fun outsideLinksOfAPageOpenInTheInAppBrowser() {
        ActivityHolder.activity = activity // as the SDK's entry points set it
        // show attaches the fragment, which builds its content on first attach; about:blank keeps
        // the page off the server.
        val page = WebPageDialog(activity, "about:blank").apply { show() }
        settle({ page.fragment.initialized })
        // The composite client gives the outside url to the first handler that claims it; true
        // means the WebView does not load it itself.
        assertTrue(page.fragment.webViewClient.shouldOverrideUrlLoading(page.fragment.webView, "https://example.com/news"))
        // Other activities may have been started first, so the recorded intents are drained until
        // the in-app browser's appears; first throws if none does.
        val intent = generateSequence { shadowOf(activity).nextStartedActivity }
            .first { it.component?.className == InAppBrowserActivity::class.java.name }
        // Robolectric only records the intent, so the browser is built from it to see which url it
        // loads.
        val browser = org.robolectric.Robolectric.buildActivity(InAppBrowserActivity::class.java, intent).setup().get()
        assertEquals("https://example.com/news", shadowOf(browser.mWebView).lastLoadedUrl)
    }

    @Test
    fun aPageDetachedAndAttachedAgainKeepsItsWebView() {
        ActivityHolder.activity = activity // as the SDK's entry points set it
        // Added straight to the content view, without a dialog, so it can be detached and attached
        // by hand.
        val page = WebViewFragment(activity).apply { firstLoadingUrl = "about:blank" }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content.addView(page)
        // Removing runs the stop and detach hooks; adding again runs onStart and
        // onAttachCompletedResume but not createView, because the created flag is already set, and
        // the same WebView must survive.
        content.removeView(page)
        content.addView(page)
        assertFalse(shadowOf(page.webView).wasDestroyCalled())
    }

    @Test
    fun aRoundRectLayoutClipsItsChildren() {
        // clipped follows the canvas: clipPath sets it and restore clears it, and the child's
        // onDraw copies it, so childClipped shows whether a clip was in force while the child
        // drew.
        var clipped = false
        var childClipped = false
        val layout = RoundRectFrameLayout(activity).apply { cornerRadius = 20 }
        layout.addView(object : View(activity) {
            override fun onDraw(canvas: Canvas) { childClipped = clipped }
        })
        // Drawing needs a measured and laid-out size; 100 by 100 matches the bitmap behind the
        // canvas.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 100, 100)
        layout.draw(object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun clipPath(path: Path): Boolean { clipped = true; return super.clipPath(path) }
            // Any restore clears the flag, so a clip undone before the child draws leaves
            // childClipped false.
            override fun restore() { clipped = false; super.restore() }
        })
        assertTrue(childClipped)
    }

    @Test
    fun getCountryCodeAndFinishSdk() {
        assertEquals("US", NNGLink.getCountryCode(activity))
        NNGLink.finishSdk()
        // The unload is reported through the load listener asynchronously; events must then hold
        // exactly loaded followed by unloaded.
        settle({ events.contains("unloaded") })
        assertEquals(listOf("loaded", "unloaded"), events)
    }
}

@RunWith(RobolectricTestRunner::class)
class HbrwNaverGameTest {
    @Test
    fun theBridgeKeepsTheSdkOff() {
        // Only the host app is launched here, with no call to NNGLink.initModule; the bridge's
        // initialize must return false and its country code be empty.
        com.veldevik.Start.launch()
        org.junit.Assert.assertFalse(com.veldevik.naver.HbrwNaverGame.initialize())
        assertEquals("", com.veldevik.naver.HbrwNaverGame.getCountryCode())
    }
}
