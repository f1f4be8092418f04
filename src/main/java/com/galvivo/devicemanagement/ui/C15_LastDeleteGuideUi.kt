/*
 * A plain base screen on the last-delete-guide layout, shown instead of a delete confirmation when
 * one device remains.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import com.galvivo.devicemanagement.R as AppR

internal class C15_LastDeleteGuideUi(parentActivity: Activity) :
    A0_BaseDeviceManagementUi(parentActivity, AppR.layout.hive_device_management_c15_last_delete_guide) {
}
