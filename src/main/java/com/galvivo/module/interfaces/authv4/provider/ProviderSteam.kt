package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderSteam : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Steam

    /** Signs in to Steam; the callback gets the auth token and user id (blank on cancel). */
    fun login(activity: Activity, callback: (steamAuthToken: String?, steamUserId: String?) -> Unit)
}
