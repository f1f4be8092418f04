/*
 * Shows the guest error guide layout, adding no behavior beyond the base UI.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import com.galvivo.devicemanagement.R as AppResources

class C0_GuestErrorGuideUi(parentActivity: Activity): A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_c0_guest_error_guide) {

}
