package com.galvivo.module.interfaces

import com.galvivo.SocialV4
import com.galvivo.module.HiveModule

interface HiveSocialV4 : HiveModule {
    override val hiveModuleName: String get() = HiveSocialV4::class.java.name

    fun showCommunity(
        providerType: SocialV4.ProviderType,
        viewType: SocialV4.ViewType,
        url: String?,
        listener: SocialV4.SocialV4ShowCommunityListener
    )
}
