/*
 * Checks two things after Start.launch. Launching HbrwActivity makes it the SDK singleton's
 * mainActivity. The WeChat callback names under the package's wxapi path resolve to activities
 * whose targetActivity lies in other packages.
 */
package com.veldevik

import android.content.ComponentName
import android.content.Intent
import com.veldevik.app.HbrwActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherActivityCreatesTheSdk() {
        val activity = Start.launch()
        assertSame(activity, HbrwSDK.getInstance().mainActivity)
    }

    @Test
    fun weChatFindsItsCallbackScreensWhereItsSdkLooksThemUp() {
        val activity = Start.launch()
        // resolveActivity gives null for an unknown component, so screen yields null; for an alias
        // it yields the class the alias points to.
        val screen = { name: String ->
            activity.packageManager.resolveActivity(Intent().setComponent(ComponentName(activity, "com.veldevik.games.dv.wxapi.$name")), 0)
                ?.activityInfo?.targetActivity
        }
        assertEquals("com.galvivo.authv4.provider.WXEntryActivity", screen("WXEntryActivity"))
        assertEquals("com.galvivo.iapv4.lebi.WXPayEntryActivity", screen("WXPayEntryActivity"))
    }
}
