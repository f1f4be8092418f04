/*
 * Declares the adult confirmation contract. show takes an optional earlier Identity and reports a
 * ResultAPI with an Identity, while getHashedDi reports a ResultAPI with a String.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface AdultConfirm: HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Adult_Confirm

    fun show(activity: Activity, identity: IdentityVerification.Identity? = null, listener:(ResultAPI, IdentityVerification.Identity) -> Unit)
    fun getHashedDi(listener:(ResultAPI, String) -> Unit)
}
