/*
 * Screen with no behavior of its own; it only passes its layout resource to the base class.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity

import com.galvivo.devicemanagement.R

internal class C3_VerificationCodeLimitErrorGuideUi(parentActivity: Activity) : A0_BaseDeviceManagementUi(
    parentActivity, R.layout.hive_device_management_c3_verification_code_limit_error_guide
)
