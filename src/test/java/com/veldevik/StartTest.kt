package com.veldevik

import com.veldevik.app.HbrwActivity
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
}
