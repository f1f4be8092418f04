package com.veldevik.hive

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.devicemanagement.R
import com.galvivo.devicemanagement.serviceflow.A5_DeviceRegistration
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.veldevik.Start
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.SignInEndpoints

/** Device management, which the provision stand-in turns on here (the setting standin.device_mgt_flag). */
@RunWith(RobolectricTestRunner::class)
class DeviceManagementTest {
    @Before
    fun turnOn() {
        System.setProperty("standin.device_mgt_flag", "1")
    }

    @After
    fun turnOff() {
        System.clearProperty("standin.device_mgt_flag")
    }

    /** Sets up and signs in as a new guest through the bridge, as the game does; the result (2) waits for the device check. */
    private fun signInAsGuest() {
        Start.launch()
        Start.result("HbrwSDKLua hiveSetup 1")
        Start.result("HbrwSDKLua hiveSignOut 3")
        Start.results.remove(2)
        Cocos2dxLuaJavaBridge.callStaticMethod("HbrwSDKLua hiveSignInWithProvider 2 GUEST")
    }

    /** The device management screen started last, built as Android would. */
    private fun screen(): HiveUiActivity {
        val screens = mutableListOf<Intent>()
        Start.until { screens.addAll(Start.startedScreens()); screens.isNotEmpty() }
        val started = screens.lastOrNull() ?: throw AssertionError("no screen started")
        assertEquals("DeviceManagement", started.getStringExtra(HiveUiActivity.HIVE_UI_ACTIVITY_CHILD_STYLE))
        return Robolectric.buildActivity(HiveUiActivity::class.java, started).setup().get()
    }

    /** Taps the screen's view [id] as a finger does (the screens' buttons answer touches, not clicks). */
    private fun tap(screen: HiveUiActivity, id: Int) {
        val view = screen.findViewById<View>(id)
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    @Test
    fun signInOnAnUnregisteredDeviceReachesTheNotRegisteredGuide() {
        signInAsGuest()
        val guide = screen()
        assertEquals(null, guide.findViewById<View>(R.id.hive_device_management_device_management_info_recycler_view))
        guide.onBackPressed()
        val signIn = Start.await(2)
        assertTrue(signIn, signIn!!.startsWith("fail") && signIn.contains("AuthV4NotRegisteredDevice"))
    }

    @Test
    fun showDeviceManagementListsThePlayersDevicesAndReportsClosing() {
        signInAsGuest()
        tap(screen(), R.id.hive_device_management_active_button) // the not-registered guide: register by a texted code
        val code = screen()
        code.findViewById<EditText>(R.id.hive_device_management_button_input).setText(SignInEndpoints.lastText)
        tap(code, R.id.hive_device_management_active_button)
        screen().onBackPressed() // registered
        assertTrue(Start.await(2)!!.startsWith("success"))

        var shown: ResultAPI? = null
        AuthV4.showDeviceManagement { shown = it }
        val management = screen()
        val devices = management.findViewById<RecyclerView>(R.id.hive_device_management_device_management_info_recycler_view)
        assertEquals(1, devices.adapter?.itemCount)
        tap(management, R.id.hive_device_management_button_close)
        Start.until { shown != null }
        assertTrue("$shown", shown!!.isSuccess)
    }

    @Test
    fun closingTheGuideAfterARegistrationReportsSuccess() {
        System.clearProperty("standin.device_mgt_flag") // a signed-in player; the flow registers the device itself
        Start.signedIn()
        var registered: Boolean? = null
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        A5_DeviceRegistration(activity, HiveLifecycle.account, "signature") { registered = it }.start()
        tap(screen(), R.id.hive_device_management_active_button) // register under the suggested name
        tap(screen(), R.id.hive_device_management_button_close) // the guide: the device is added
        Start.until { registered != null }
        assertEquals(true, registered)
    }
}
