/*
 * Handles a back press by replaying it as a back-key release on the activity's GL surface view,
 * run on the GL thread.
 */
package com.veldevik.app

import android.view.KeyEvent
import androidx.activity.OnBackPressedCallback

class HbrwActivityBackPressedCallback(private val activity: HbrwActivity) :
    OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.runOnGLThread { sendBackKeyUp(activity) }
    }

    companion object {
        private fun sendBackKeyUp(activity: HbrwActivity) {
            val keyEvent = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
            // Only an ACTION_UP event is sent; no key-down comes before it.
            activity.glSurfaceView.onKeyUp(KeyEvent.KEYCODE_BACK, keyEvent)
        }
    }
}
