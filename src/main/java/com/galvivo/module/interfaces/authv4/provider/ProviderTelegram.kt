package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderTelegram : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Telegram

    fun getTelegramBotId(): String?
    /** Signs in to Telegram; the callback gets the user id, name and login hash, or an error. */
    fun login(activity: Activity, callback: (id: String?, name: String?, hash: String?, error: String?) -> Unit)
}
