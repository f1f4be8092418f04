package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderX : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_X

    /** Signs in to X; the callback gets the user id, name and access token, or an error message. */
    fun login(activity: Activity, callback: (id: String?, name: String?, accessToken: String?, errorMessage: String?) -> Unit)
}
