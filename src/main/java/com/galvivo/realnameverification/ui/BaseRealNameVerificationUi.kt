/*
 * Drives a real-name verification screen hosted inside a HiveUiActivity. show() launches that
 * activity with this object as its lifecycle callback, onCreate() binds the content view and the
 * confirm button, and refresh() restyles the button from isActive using theme attributes.
 * isShowing and launchActivity are set in onCreate() and cleared in onDestroy(), so refresh() and
 * finish() only act while the screen is up. Confirm taps and close events are posted to the main
 * looper and handed to the listener, or finish the activity when no listener is set.
 */
package com.galvivo.realnameverification.ui

import com.galvivo.ui.Util
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galvivo.core.Logger
import com.galvivo.realnameverification.R
import com.galvivo.realnameverification.ui.model.OnBaseButtonListener
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setTouchEffect

abstract class BaseRealNameVerificationUi constructor(
    private val parentActivity: Activity
) : OnActivityLifecycle() {

    // Listener
    protected open var listener: OnBaseButtonListener? = null

    // Variable
    protected val tag = this::class.java.simpleName
    /**
     * Seeded from the button's enabled state in onCreate() and changed through setActive(); the
     * setter's JVM name is pinned to setIsActive so it does not clash with the public
     * setActive(Boolean) method.
     */
    var isActive = false
        @JvmName("setIsActive") protected set
    var isShowing = false
        protected set
    protected var launchActivity: Activity? = null

    // View
    protected var activeButton: TextView? = null


    /**
     * Lifecycle
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d("[RealNameVerification] $tag - onCreate()")
        launchActivity = activity
        isShowing = true

        // Subclasses set their layout here, and it must run before the findViewById lookup below,
        // otherwise activeButton stays null and refresh() styles nothing.
        onSetContentView(activity)
        if (activity is HiveUiActivity) {
            Util.hideSystemUI(activity.window)
        }
        val view = activity.findViewById<View>(R.id.hive_real_name_verification_active_button) as? TextView
        activeButton = view?.let { button ->
            isActive = button.isEnabled
            button.setTouchEffect {
                Logger.d("[RealNameVerification] ${button.tag} - activeButton()")
                onActive()
            }
            return@let button
        }
        // Applies the first styling now that isShowing is true and the button is bound.
        refresh()
    }

    override fun onDestroy(activity: Activity) {
        Logger.d("[RealNameVerification] $tag - onDestroy()")
        // onClose() runs only when neither isCalledFinish nor isRecreated is set, so a recreation
        // does not report a close.
        if (isCalledFinish.not() && isRecreated.not()) {
            onClose()
        }
        isShowing = false
        launchActivity = null
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d("[RealNameVerification] $tag - onConfigurationChanged()")
        // Rebuilding the activity runs onDestroy() and then onCreate() again, which rebinds the
        // view and button and restyles it from the kept isActive value.
        activity.recreate()
    }

    override fun onBackPressed(): Boolean {
        Logger.d("[RealNameVerification] $tag - onBackPressed()")
        return true
    }

    /**
     * Logic
     */
    open fun show(listener: OnBaseButtonListener? = null) {
        Logger.d("[RealNameVerification] $tag - show()")
        // Prevents launching a second activity while one is showing; the listener is replaced only
        // when a launch actually happens.
        if (isShowing.not()) {
            this.listener = listener
            Intent().putExtra("hive_ui_activity_child_style", "RealNameVerification")
                .apply { HiveUiActivity.launch(parentActivity, this, this@BaseRealNameVerificationUi) }
        }
    }

    open fun finish() {
        launchActivity?.finish()
    }

    /** Enables or disables the confirm button. */
    fun setActive(active: Boolean) {
        isActive = active
        refresh()
    }

    open fun refresh() {
        Logger.d("[RealNameVerification] $tag - refresh()")
        if (isShowing) {
            // Styling is pushed onto the activity's UI thread, so setActive() can be called from a
            // background thread.
            launchActivity?.let { activity ->
                activity.runOnUiThread {

                    if (isActive) {
                        activeButton?.isEnabled = true
                        // The attribute resolves to a drawable resource id that is then loaded;
                        // the two branches differ only in which theme attributes they read.
                        activeButton?.background = TypedValue()
                            .apply { activity.theme.resolveAttribute(R.attr.hiveRealNameVerificationButtonActive, this, true) }
                            .let { ContextCompat.getDrawable(activity, it.resourceId) }
                        activeButton?.setTextColor(
                            TypedValue()
                                .apply { activity.theme.resolveAttribute(R.attr.hiveRealNameVerificationFontColorActive, this, true) }
                                .let { ContextCompat.getColor(activity, it.resourceId) })

                    } else {
                        activeButton?.isEnabled = false
                        activeButton?.background = TypedValue()
                            .apply { activity.theme.resolveAttribute(R.attr.hiveRealNameVerificationButtonInActive, this, true) }
                            .let { ContextCompat.getDrawable(activity, it.resourceId) }
                        activeButton?.setTextColor(
                            TypedValue()
                                .apply { activity.theme.resolveAttribute(R.attr.hiveRealNameVerificationFontColorInActive, this, true) }
                                .let { ContextCompat.getColor(activity, it.resourceId) })
                    }

                }
            }
        } else {
            Logger.d("[RealNameVerification] $tag - refresh, is not showing")
        }
    }

    /**
     * Listener
     */
    open fun onActive() {
        // Posting defers the callback to a later main-thread turn, after the current touch or
        // destroy handling has returned.
        Handler(Looper.getMainLooper()).post {
            // With no listener set, the elvis falls through and the activity is finished.
            listener?.onActive() ?: run {
                finish()
            }
        }
    }

    open fun onCancel() {
        Handler(Looper.getMainLooper()).post {
            listener?.onCancel() ?: run {
                finish()
            }
        }
    }

    open fun onClose() {
        Handler(Looper.getMainLooper()).post {
            listener?.onClose() ?: run {
                finish()
            }
        }
    }

    /**
     * ContentView
     */
    open fun onSetContentView(activity: Activity, layoutResId: Int? = null) {
        // With a null layout id nothing is set, so a subclass must override this or pass an id.
        layoutResId?.let(activity::setContentView)
    }
}
