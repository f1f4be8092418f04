package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderFuntap : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Funtap

    /** Asks Funtap whether the user's profile is complete; the callback gets success and completeness. */
    fun checkUserInfoComplete(userId: String, callback: (success: Boolean, completed: Boolean) -> Unit)

    /** Shows Funtap's profile update screen for the user and character; the callback gets whether it was completed. */
    fun showUpdateUserInfo(
        activity: Activity?, userId: String, serverId: String, serverName: String,
        characterId: String, characterName: String, callback: (completed: Boolean) -> Unit
    )
}
