/*
 * Holds the helpers the NNG tests share and the Session scenario that main runs through JUnit.
 * initialize starts NngServerStandIn, launches the host activity, registers a load listener that
 * appends to events, initializes the module and lifecycle tracker and posts a SessionInitializer
 * whose login processor always succeeds. settle then pumps the main looper until a condition
 * holds, and each SDK call made by writeFeed or Session is followed by it. Results are read from
 * the latest AlertDialog, the started activities and services, and the server's recorded feeds and
 * requests.
 */
package com.navercorp.nng

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import com.navercorp.nid.oauth.NidOAuthBridgeActivity
import com.veldevik.app.HbrwActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.nng.NngServerStandIn
import unnamed.LoginProcessor
import unnamed.ActivityHolder
import unnamed.SessionInitializer
import unnamed.WebPageDialog

/**
 * The calls that HbrwNaverGame would make of NNGLink, made against the stand-ins: run with
 * `mvn -q test-compile exec:java -Dexec.mainClass=com.navercorp.nng.NngExample`.
 */
object NngExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // Running the Robolectric class through JUnitCore lets the scenario start from a plain
        // main; each failure's trace is printed and the exit code is 0 only if every test passed.
        val result = JUnitCore.runClasses(Session::class.java)
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    /** Idles the main looper until [done] holds (API answers come from OkHttp's threads). */
    fun settle(done: () -> Boolean = { false }, millis: Long = 3000) {
        // The deadline is wall-clock time because answers come from real threads; with the default
        // done, which is always false, settle simply idles for the full 3000 ms.
        val end = System.currentTimeMillis() + millis
        do {
            // Runs the main-looper tasks queued so far, including callbacks that background
            // threads posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle()
            // done is checked only after an idle, so even a condition already true gets one pass
            // of queued tasks first.
            if (done()) return
            // The short sleep lets background threads post more work before the next idle; at the
            // deadline the loop just ends, with no error, even if done never held.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Shared by every caller of initialize; NNGLinkTest clears it in setUp because the object
     * outlives each test.
     */
    val events = ArrayList<String>()

    /** As HbrwNaverGame.initializeSdk, with a lounge and a client set. */
    fun initialize(): Activity {
        NngServerStandIn.start()
        val activity = com.veldevik.Start.launch()
        // The listener is set before initModule and the session start, so any load callback they
        // cause reaches events.
        NNGLink.setSdkLoadListener(object : NNGCallbackListener {
            override fun onSdkDidLoaded() { events.add("loaded") }
            override fun onSdkDidUnloaded() { events.add("unloaded") }
            override fun onCallInGameMenuCode(inGameMenuCode: String) { events.add("ingame_menu $inGameMenuCode") }
        })
        NNGLink.initModule(activity, "dvlounge", "dvclient", "dvsecret")
        NNGLink.initLifecycleTracker(activity)
        // Reports every login as successful at once and does nothing on logout.
        val loginProcessor = object : LoginProcessor() {
            override fun executeLoginProcess(callback: (Boolean) -> Unit) = callback(true)
            override fun executeLogoutProcess() {}
        }
        // SessionInitializer is a Runnable posted to the main looper; it runs only when settle
        // idles the looper below.
        Handler(Looper.getMainLooper()).post(SessionInitializer(loginProcessor, null, activity, "dvclient", "dvsecret"))
        // initialize returns once "loaded" is recorded or three seconds have passed; it does not
        // fail on a timeout.
        settle({ events.contains("loaded") })
        return activity
    }

    fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /** Opens the next screen that [activity] started (Robolectric records it but opens none). */
    fun openStarted(activity: Activity): Intent? {
        // Takes the next recorded intent off the queue; only the NidOAuthBridgeActivity one is
        // built and set up, any other is just returned.
        val intent = shadowOf(activity).nextStartedActivity ?: return null
        if (intent.component?.className == NidOAuthBridgeActivity::class.java.name) {
            Robolectric.buildActivity(NidOAuthBridgeActivity::class.java, intent).setup()
        }
        return intent
    }

    /** writeFeed up to its write screen, signing in on the way; then "Done". Returns the error shown. */
    fun writeFeed(activity: Activity, title: String): String? {
        // Reset first so the wait below finds the dialog this call shows, not an earlier one.
        ShadowAlertDialog.reset()
        // The body is built from the title, so "Hello" gives "text of Hello"; board 2 is the one
        // the tests later open.
        NNGLink.writeFeed(activity, 2, title, "text of $title", null)
        settle({ latestDialog() != null })
        // When the first dialog is the sign-in prompt, its positive button is pressed, the started
        // login bridge is opened, and the wait resumes for the write screen's dialog.
        if (latestDialog()?.let { shadowOf(it).message?.toString() } == "로그인 후 이용할 수 있습니다.") {
            latestDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowAlertDialog.reset()
            // peek leaves the intent queued so openStarted can take it next.
            settle({ shadowOf(activity).peekNextStartedActivity() != null })
            openStarted(activity)
            settle({ latestDialog() != null })
        }
        // The latest dialog is now taken as the write screen; !! throws if none appeared within
        // the wait.
        val write = latestDialog()!!
        ShadowAlertDialog.reset()
        val before = NngServerStandIn.feeds.size
        write.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The write screen hands the post to the upload service; the host starts it. Other services
        // that the app binds meanwhile (Play Integrity's) are passed over.
        var upload: Intent? = null
        settle({
            // Started services are drained in order and the first upload-service intent is kept;
            // the elvis keeps an intent found on an earlier pass from being replaced by null.
            upload = upload ?: generateSequence { shadowOf(activity).nextStartedService }
                .firstOrNull { it.component?.className == NNGStepwiseTaskService::class.java.name }
            // The wait ends on either outcome: an error dialog or a started upload.
            latestDialog() != null || upload != null
        })
        // Robolectric does not run started services, so the upload service is created and given
        // the intent here, with flags 0 and start id 1.
        upload?.let { Robolectric.buildService(NNGStepwiseTaskService::class.java, it).create().startCommand(0, 1) }
        // The upload either shows a dialog or closes the write screen, and either ends the wait.
        settle({ latestDialog() != null || !write.isShowing })
        // Null means no dialog is left, which is how a successful post shows; otherwise the
        // dialog's message is returned.
        return latestDialog()?.let { shadowOf(it).message?.toString() }
    }

    /**
     * The scenario main runs: it prints what each SDK call produced instead of asserting it, so a
     * run shows the whole session even when a step gives an unexpected answer.
     */
    @RunWith(RobolectricTestRunner::class)
    class Session {
        @Test
        fun run() {
            val activity = initialize()
            println("initModule: ${events}, lounge set: ${NNGLink.checkInitialized()}")
            NNGLink.startHome(activity)
            settle({ latestDialog() != null })
            println("startHome: boards ${shadowOf(latestDialog()).items?.toList()}")
            println("writeFeed with an empty title: ${writeFeed(activity, "")}")
            println("writeFeed \"First post\": ${writeFeed(activity, "First post")}, feeds ${NngServerStandIn.feeds.map { it.feedId to it.title }}")
            ShadowAlertDialog.reset()
            NNGLink.startBoard(activity, 2)
            settle({ latestDialog() != null })
            println("startBoard 2: feeds ${shadowOf(latestDialog()).items?.toList()}")
            NNGLink.startFeed(activity, NngServerStandIn.feeds.last().feedId, true)
            settle({ ActivityHolder.listener != null })
            val page = (ActivityHolder.listener as WebPageDialog).fragment
            println("startFeed: web page of ${page.oauthLandingUrl}, loading ${shadowOf(page.webView).lastLoadedUrl}")
            // A downtime entry is added on the server before startSorry, so its dialog has an
            // entry to list.
            NngServerStandIn.downtime.add("Maintenance 02:00-04:00")
            ShadowAlertDialog.reset()
            NNGLink.startSorry(activity)
            settle({ latestDialog() != null })
            println("startSorry: ${shadowOf(latestDialog()).items?.toList()}")
            println("getCountryCode: ${NNGLink.getCountryCode(activity)}")
            NNGLink.finishSdk()
            settle({ events.contains("unloaded") })
            println("finishSdk: $events")
            // Prints what the server recorded of the requests it received during the session.
            println("server saw: ${NngServerStandIn.requests}")
        }
    }
}
