/*
 * Shows the guest error guide and tells the caller, through a listener with no parameters, when it
 * is dismissed. Cancel, close and the active button behave the same way: each calls callback and
 * then finishes the guide.
 */
package com.galvivo.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.galvivo.devicemanagement.ui.C0_GuestErrorGuideUi
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener

/**
 * Shows the guest error guide and notifies the listener once when it is dismissed.
 * */
internal class C0_GuestErrorGuide(
    private val activity: Activity,
    private var listener: (() -> Unit)?
) {
    /**
     * The listener is nulled after the first call, so it runs at most once even if several buttons
     * fire.
     */
    fun callback() {
        listener?.invoke()
        listener = null
    }

    /**
     * C0 Guest Error Guide
     * */
    fun start() {
        C0_GuestErrorGuideUi(activity).let { c0 ->
            c0.show(
                object : OnBaseButtonListener {
                    override fun onCancel() {
                        callback()
                        c0.finish()
                    }

                    override fun onClose() {
                        callback()
                        c0.finish()
                    }

                    override fun onActive(summit: Bundle?) {
                        callback()
                        c0.finish()
                    }
                }
            )
        }
    }
}
