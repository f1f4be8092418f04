/*
 * Binds a base device management screen to its change-mobile-phone-number-complete layout, adding
 * no behaviour of its own.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import com.galvivo.devicemanagement.R as AppR

internal class C14_ChangeMobilePhoneNoCompleteUi(parentActivity: Activity) :
    A0_BaseDeviceManagementUi(parentActivity, AppR.layout.hive_device_management_c14_change_mobile_phone_no_complete) {
}
