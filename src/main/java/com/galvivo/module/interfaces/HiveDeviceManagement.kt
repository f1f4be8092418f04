/*
 * Device management contract: both calls take an activity, a HiveAccount, a subscription-guide
 * flag and a ResultAPI lambda, but only checkDevice accepts a null account.
 */
package com.galvivo.module.interfaces

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import com.galvivo.module.HiveModule

interface HiveDeviceManagement : HiveModule {
    fun show( activity: Activity, account: HiveAccount, disableSubscriptionGuide: Boolean, listener: (ResultAPI) -> Unit )
    fun checkDevice( activity: Activity, account: HiveAccount?, disableSubscriptionGuide: Boolean, listener: (ResultAPI) -> Unit )
}
