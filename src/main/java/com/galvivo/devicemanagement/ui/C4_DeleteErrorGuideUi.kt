/*
 * Screen that displays the error code text given by the caller inside its layout's error code
 * view, then refreshes once the view is filled.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.galvivo.devicemanagement.R

internal class C4_DeleteErrorGuideUi(parentActivity: Activity, private val errorCodeText: String) : A0_BaseDeviceManagementUi(
    parentActivity, R.layout.hive_device_management_c4_delete_error_guide
) {

    private var errorCode: TextView? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // The cast throws if this view is missing or is not a TextView; a code of 503 shows as
        // [503].
        errorCode = (activity.findViewById<View>(R.id.hive_device_management_error_code) as TextView).apply {
            text = "[${errorCodeText}]"
        }
        refresh()
    }
}
