/*
 * Shows the not-registered guide layout; all behavior comes from the base UI.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import com.galvivo.devicemanagement.R as AppResources

class B1_NotRegisteredGuideUi(parentActivity: Activity): A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_b1_not_registered_guide) {

}
