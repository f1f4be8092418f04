/*
 * Screen with no logic of its own, defined entirely by the layout resource passed to the base.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity

import com.galvivo.devicemanagement.R

internal class C8_ServiceCancellationCompleteUi(parentActivity: Activity) : A0_BaseDeviceManagementUi(
    parentActivity, R.layout.hive_device_management_c8_service_cancellation_complete
)
