/*
 * Contract for the AuthV4 real-name verification module: verify takes an activity and a
 * HiveAccount and reports a ResultAPI to a lambda, under its own module name.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import com.galvivo.standalone.HiveLifecycle

interface RealNameVerification : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Real_Name_Verification

    fun verify(activity: Activity, account: HiveLifecycle.HiveAccount, listener: (ResultAPI) -> Unit)
}
