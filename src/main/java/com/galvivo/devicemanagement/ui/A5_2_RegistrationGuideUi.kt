/*
 * Displays a registration date and a device name passed in as styled text. It binds both labels in
 * onCreate and refreshes once, with no input or listener handling.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.galvivo.devicemanagement.R

class A5_2_RegistrationGuideUi(parentActivity: Activity
                               , private val dateOfRegistrationText: SpannableStringBuilder
                               , private val deviceNameText: SpannableStringBuilder):
    A0_BaseDeviceManagementUi(parentActivity
        , R.layout.hive_device_management_a5_2_registration_guide) {

    private var dateOfRegistration: TextView? = null
    private var registeredDeviceName: TextView? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dateOfRegistration = (activity.findViewById<View>(R.id.hive_device_management_date_of_registration_content) as TextView).apply {
            // The builder is set as the text directly, so its spans carry into the label.
            text = dateOfRegistrationText
        }

        registeredDeviceName = (activity.findViewById<View>(R.id.hive_device_management_registered_device_name_content) as TextView).apply {
            text = deviceNameText
        }

        refresh()
    }

}
