/*
 * First change-mobile-phone screen: it displays hiddenPhoneNumberText and, when onActive runs,
 * posts that same text to the listener in a Bundle.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.galvivo.devicemanagement.R as AppResources

class C10_ChangeMobilePhoneNo1Ui(parentActivity: Activity, private val hiddenPhoneNumberText: String)
    : A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_c10_change_mobile_phone_no_1) {

    private var phoneNumber: TextView? = null

    override fun onActive() {
        // The key is blindPhoneNumber, and the value is the constructor text, not whatever the
        // TextView holds now.
        val extras = Bundle().also { it.putString("blindPhoneNumber", hiddenPhoneNumberText)  }
        val handler = Handler(Looper.getMainLooper())
        // Posted to the main looper, so the callback runs on the UI thread after this call
        // returns; nothing is sent when no listener is set.
        handler.post { listener?.also { it.onActive(extras) } }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        activity.findViewById<TextView>(AppResources.id.hive_device_management_phone_number).also {
            phoneNumber = it
            it.text = hiddenPhoneNumberText
        }

        this.refresh()
    }
}
