package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderWeverse : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Weverse

    val weverseClientId: String?
    /** Signs in to Weverse; the callback gets the account id and access token, or an error message. */
    fun login(activity: Activity, callback: (accountId: String?, accessToken: String?, errorMessage: String?) -> Unit)
    fun logout()
}
