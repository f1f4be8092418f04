/*
 * Base class for device-management screens that run inside a HiveUiActivity. show() launches that
 * activity, passing itself, and onCreate takes the activity it is given: it inflates the
 * constructor's layout, binds the close, active and cancel buttons, and styles the active button
 * through refresh(). Button presses, back and some destroys end in onActive, onCancel or onClose.
 * Each posts to the main looper and forwards to the listener, or finishes the activity when there
 * is no listener. launchActivity and isShowing are set in onCreate and cleared in onDestroy, and
 * refresh and finish do nothing outside that window.
 */
package com.galvivo.devicemanagement.ui

import com.galvivo.ui.Util
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R as AppResources
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

abstract class A0_BaseDeviceManagementUi(
    private val parentActivity: Activity,
    @param:LayoutRes private val layoutResId: Int
) : OnActivityLifecycle() {

    // # UI
    protected var closeButton: AppCompatImageView?= null
    protected var activeButton: TextView?= null
    protected var cancelButton: TextView?= null

    /**
     * Seeded from the active button's enabled state in onCreate; subclasses change it and call
     * refresh() to restyle the button.
     */
    var isActive: Boolean = false
        protected set

    /**
     * True from onCreate until onDestroy; show() skips launching while it is true, and refresh()
     * returns early while it is false.
     */
    var isShowing: Boolean = false
        protected set

    /**
     * Holds the activity passed to onCreate and is nulled in onDestroy, so finish() and refresh()
     * become no-ops after destroy.
     */
    protected var launchActivity: Activity? = null
    protected open var listener: OnBaseButtonListener? = null
    protected val tag: String = this::class.java.simpleName

    // ======================================
    //  Life Cycle
    // ======================================

    override fun onBackPressed(): Boolean {
        Logger.d("[DeviceManagement] $tag - onBackPressed()")
        // Back always goes through onCancel and returns true, so the activity's default back
        // handling never runs here.
        onCancel() // Special Case ############
        return true
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d("[DeviceManagement] $tag - onConfigurationChanged()")
        // Recreating the activity calls onCreate again, which re-inflates the layout, rebinds the
        // buttons and resets isActive from the new button's enabled state.
        activity.recreate()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d("[DeviceManagement] $tag - onCreate()")
        this.launchActivity = activity
        // Must be set before the refresh() call at the end of this method, which would otherwise
        // return early.
        this.isShowing = true
        activity.setContentView(this.layoutResId)
        if (activity is HiveUiActivity) {
            Util.hideSystemUI(activity.window) // # Set FullScreen
        }

        // Close
        this.closeButton = (activity.findViewById<View>(AppResources.id.hive_device_management_button_close) as? AppCompatImageView)?.also { view ->
            view.setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${view.tag} - closeButton()")
                onClose()
            }
        }

        // ActiveButton
        this.activeButton = (activity.findViewById<View>(AppResources.id.hive_device_management_active_button) as? TextView)?.also { view ->
            this.isActive = view.isEnabled
            view.setTouchEffect {
                Logger.d("[DeviceManagement] ${view.tag} - activeButton()")
                onActive()
            }
        }

        // CancelButton
        this.cancelButton = (activity.findViewById<View>(AppResources.id.hive_device_management_cancel_button) as? TextView)?.also { view ->
            view.setTouchEffect(Color.argb(117, 255, 255, 255)) {
                Logger.d("[DeviceManagement] ${view.tag} - cancelButton()")
                onCancel()
            }
        }

        // Runs after all buttons are looked up, so the active button gets the styling that matches
        // isActive.
        this.refresh()
    }

    override fun onDestroy(activity: Activity) {
        Logger.d("[DeviceManagement] $tag - onDestroy()")
        // onClose is forwarded only when both isCalledFinish() and isRecreated() return false.
        if ((isCalledFinish() == false) && (isRecreated() == false)) {
            onClose() // Special Case #################
        }
        this.isShowing = false
        this.launchActivity = null
    }

    // ======================================
    //  Control
    // ======================================

    @CallSuper
    open fun show(listener: OnBaseButtonListener? = null) {
        Logger.d("[DeviceManagement] $tag - show()")
        // A second show() while showing is ignored entirely, including the new listener.
        if (this.isShowing == false) {
            this.listener = listener
            val intent: Intent = Intent().putExtra("hive_ui_activity_child_style", "DeviceManagement")
            HiveUiActivity.launch(this.parentActivity, intent, this)
        }
    }

    @CallSuper
    open fun refresh() {
        Logger.d("[DeviceManagement] $tag - refresh()")
        if (this.isShowing == false) {
            Logger.d("[DeviceManagement] $tag - refresh, is not showing")
            return
        }

        this.launchActivity?.let {
            // Styling is posted to the UI thread, so refresh() can be called from any thread.
            it.runOnUiThread {
                // Active
                if (this.isActive) {
                    this.activeButton?.isEnabled = true

                    val buttonActiveAttr = TypedValue()
                    // With resolveRefs true, resourceId holds the drawable the theme attribute
                    // points at, which getDrawable then loads.
                    it.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementButtonActive, buttonActiveAttr, true)
                    val buttonActiveDrawable = ContextCompat.getDrawable(it, buttonActiveAttr.resourceId)
                    this.activeButton?.background = buttonActiveDrawable

                    val fontColorActiveAttr = TypedValue()
                    it.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementFontColorActive, fontColorActiveAttr, true)
                    val fontColorActive = ContextCompat.getColor(it, fontColorActiveAttr.resourceId)
                    this.activeButton?.setTextColor(fontColorActive)

                } else {
                    this.activeButton?.isEnabled = false

                    val buttonInActiveAttr = TypedValue()
                    it.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementButtonInActive, buttonInActiveAttr, true)
                    val buttonInActiveDrawable = ContextCompat.getDrawable(it, buttonInActiveAttr.resourceId)
                    this.activeButton?.background = buttonInActiveDrawable

                    val fontColorInActiveAttr = TypedValue()
                    it.theme.resolveAttribute(AppResources.attr.hiveDeviceManagementFontColorInActive, fontColorInActiveAttr, true)
                    val fontColorInActive = ContextCompat.getColor(it, fontColorInActiveAttr.resourceId)
                    this.activeButton?.setTextColor(fontColorInActive)
                }
            }
        }
    }

    @CallSuper
    open fun onActive() {
        // Posted to the main looper, so the listener or finish() runs in a later main-thread
        // message, even when called from onBackPressed or onDestroy.
        Handler(Looper.getMainLooper()).post {
            if (this.listener != null) {
                this.listener?.onActive()
            } else {
                finish()
            }
        }
    }

    @CallSuper
    open fun onCancel() {
        Handler(Looper.getMainLooper()).post {
            if (this.listener != null) {
                this.listener?.onCancel()
            } else {
                finish()
            }
        }
    }

    @CallSuper
    open fun onClose() {
        Handler(Looper.getMainLooper()).post {
            if (this.listener != null) {
                this.listener?.onClose()
            } else {
                finish()
            }
        }
    }

    @CallSuper
    open fun finish() {
        // Finishes only the activity this screen was created in; if onDestroy has already run,
        // this does nothing.
        this.launchActivity?.apply {
            finish()
        }
    }
}
