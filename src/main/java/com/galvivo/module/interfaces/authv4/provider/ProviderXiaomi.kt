package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderXiaomi : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Xiaomi

    /** Signs in to Xiaomi; the callback gets the outcome, error code and message, device id, nickname and access token. */
    fun login(activity: Activity, callback: (isSuccess: Boolean, errorCode: Int, errorMsg: String?, deviceId: String?, nickname: String?, accessToken: String?) -> Unit)
    fun logout(activity: Activity, callback: (isSuccess: Boolean, errorCode: Int, errorMsg: String?) -> Unit)
}
