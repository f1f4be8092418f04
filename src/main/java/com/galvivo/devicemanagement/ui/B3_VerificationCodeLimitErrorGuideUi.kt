/*
 * Shows the verification-code-limit error guide layout, adding no behavior beyond the base UI.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import com.galvivo.devicemanagement.R as AppResources

class B3_VerificationCodeLimitErrorGuideUi(parentActivity: Activity): A0_BaseDeviceManagementUi(parentActivity, AppResources.layout.hive_device_management_b3_verification_code_limit_error_guide) {

}
