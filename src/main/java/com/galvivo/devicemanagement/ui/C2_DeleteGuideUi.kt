/*
 * Screen built from its own layout resource, whose refresh only writes a debug log line that
 * includes its tag.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity

import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R

internal class C2_DeleteGuideUi(parentActivity: Activity) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c2_delete_guide) {

    override fun refresh() {
        Logger.d("[DeviceManagement] $tag - refresh()")
    }
}
