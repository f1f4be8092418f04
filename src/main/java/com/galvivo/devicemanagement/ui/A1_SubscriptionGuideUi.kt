/*
 * Subscription guide screen that adds a help popup on top of the base screen's buttons. The
 * question button shows the popup board. The popup's close button and the back key hide it.
 * isPopupBoardVisible records the popup state on this object, so each onCreate applies it to the
 * newly found board.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R as AppResources
import com.galvivo.ui.effect.setVisibleEffect

internal class A1_SubscriptionGuideUi(parentActivity: Activity) : A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_a1_subscription_guide) {

    private var popupBoard: ConstraintLayout?= null
    /**
     * Kept here rather than read from the view, so the popup state carries into the views bound by
     * a later onCreate.
     */
    private var isPopupBoardVisible: Boolean = false

    // ======================================
    //  Life Cycle
    // ======================================

    override fun onBackPressed(): Boolean {
        Logger.d("[DeviceManagement] $tag - onBackPressed()")
        // Back first closes an open popup and consumes the event; only when the popup is hidden
        // does it cancel the screen.
        if ((this.popupBoard != null) && (this.popupBoard?.visibility == View.VISIBLE)) {
            this.isPopupBoardVisible = false // Special Case ############
            this.popupBoard?.visibility = View.GONE
        } else {
            onCancel() // Special Case ############
        }
        return true
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // Runs first so the layout is inflated before the popup views below are looked up.
        super.onCreate(activity, savedInstanceState)
        (activity.findViewById<View>(AppResources.id.hive_device_management_popup_board) as ConstraintLayout).let {
            // Swallow touches so they don't reach the views behind the popup
            it.setOnTouchListener { _, _ -> return@setOnTouchListener true }
            // Restores the popup to the state recorded before onCreate ran, hidden by default.
            it.visibility = if (this.isPopupBoardVisible) View.VISIBLE else View.GONE
            this.popupBoard = it
        }

        (activity.findViewById<View>(AppResources.id.hive_device_management_button_question) as ImageView).let { view ->
            view.setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${view.tag} - questionButton()")
                this.isPopupBoardVisible = true
                this.popupBoard?.visibility = View.VISIBLE
            }
        }

        (activity.findViewById<View>(AppResources.id.hive_device_management_btn_close) as ImageView).let { view ->
            view.setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${view.tag} - questionButton()")
                // Clears the flag together with hiding the view, matching what back does, so a
                // later onCreate keeps the popup hidden.
                this.isPopupBoardVisible = false
                this.popupBoard?.visibility = View.GONE
            }
        }
    }
}
