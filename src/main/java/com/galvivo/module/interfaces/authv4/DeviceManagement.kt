/*
 * Declares the device management contract for a HiveAccount. show and checkDevice each take an
 * Activity and a disableSubscriptionGuide flag and report only a ResultAPI. checkDevice also
 * accepts a phone code, phone number and signature, each defaulting to null.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import com.galvivo.standalone.HiveLifecycle

interface DeviceManagement: HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Device_Management

    fun show(activity: Activity, account: HiveLifecycle.HiveAccount, disableSubscriptionGuide: Boolean, listener: (ResultAPI) -> Unit)
    fun checkDevice(activity: Activity, account: HiveLifecycle.HiveAccount, disableSubscriptionGuide: Boolean, phoneCode: String? = null, phoneNumber: String? = null, signature: String? = null, listener: (ResultAPI) -> Unit)
}
