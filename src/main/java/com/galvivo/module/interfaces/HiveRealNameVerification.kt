/*
 * Real-name verification contract: verify takes an activity and a HiveAccount and reports a
 * ResultAPI to a lambda.
 */
package com.galvivo.module.interfaces

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.module.HiveModule

interface HiveRealNameVerification : HiveModule {
    fun verify(activity: Activity, account: HiveLifecycle.HiveAccount, listener: (ResultAPI) -> Unit)
}
