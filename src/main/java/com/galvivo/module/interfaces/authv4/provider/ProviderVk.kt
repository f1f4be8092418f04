package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderVk : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Vk

    val vkClientId: String?
    /** Signs in to VK; the callback gets the user, or null and an error message. */
    fun login(activity: Activity, callback: (user: VkUser?, errorMessage: String?) -> Unit)

    class VkUser(val id: String, val name: String?, val avatar: String?, val idToken: String?)
}
