/*
 * Shows a device-name field prefilled with a default name. When the screen is activated, it hands
 * the entered name to the listener.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.galvivo.devicemanagement.R

class A5_1_DeviceRegistrationUi(parentActivity: Activity
                                , private val defaultDeviceName: String):
    A0_BaseDeviceManagementUi(parentActivity
        , R.layout.hive_device_management_a5_1_device_registration) {

    private var inputButton: EditText? = null

    /**
     * Sends the current text under the key "deviceName", posted to the main looper so the listener
     * runs on a later main-thread pass.
     */
    override fun onActive() {
        val deviceName = inputButton?.text.toString()
        val b = Bundle()
        b.putString("deviceName", deviceName)
        Handler(Looper.getMainLooper()).post { listener?.onActive(b) }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        inputButton = (activity.findViewById<View>(R.id.hive_device_management_button_input) as EditText).apply {
            this.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Refreshes only when the text switches between blank and non-blank.
                override fun afterTextChanged(s: Editable?) {
                    val active = s != null && !s.isBlank()
                    if (isActive != active) {
                        isActive = active
                        refresh()
                    }
                }
            })
            // Set after the watcher is attached, so a non-blank default marks the input active at
            // once, while a blank one leaves it inactive.
            setText(defaultDeviceName)
        }

        refresh()
    }

}
