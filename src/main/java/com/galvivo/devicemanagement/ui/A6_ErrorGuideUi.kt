/*
 * Shows an error screen with the given error code in square brackets and a customer-support link
 * that can be hidden. A tap on the link is posted to the main thread and reaches the listener only
 * if it is an OnErrorGuideListener passed through the typed show overload.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R as AppResources
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.ui.effect.setVisibleEffect

class A6_ErrorGuideUi(parentActivity: Activity, private val errorCodeText: String, private val hideCustomerSupport: Boolean): A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_a6_error_guide) {

    private var errorCode : TextView? = null
    private var customerSupport: TextView? = null

    /**
     * Left empty so that a plain base listener is never registered; only the overload below passes
     * a listener on to the base show.
     */
    override fun show(listener: OnBaseButtonListener?) {}
    fun show(listener: OnErrorGuideListener) { super.show(listener) }

    fun onContactCustomerSupport(){
        val handler = Handler(Looper.getMainLooper())
        // The type check guards the cast, because the listener field is typed more broadly than
        // OnErrorGuideListener.
        handler.post { listener?.takeIf { it is OnErrorGuideListener }?.also { (it as OnErrorGuideListener).onContactCustomerSupport() } }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        activity.findViewById<TextView>(AppResources.id.hive_device_management_error_code).also {
            errorCode = it
            // For example, an errorCodeText of E12 is shown as [E12].
            it.text = "[$errorCodeText]"
        }

        activity.findViewById<TextView>(AppResources.id.hive_device_management_contact_customer_support).also {

            customerSupport = it
            it.setVisibleEffect(1.0f, 0.8f) { _ -> Logger.d("[DeviceManagement] ${it.tag} - customerSupport()"); onContactCustomerSupport() }
            // GONE rather than INVISIBLE, so the hidden link also takes no layout space.
            it.visibility = if(hideCustomerSupport) View.GONE else View.VISIBLE
        }

        this.refresh()
    }
}
