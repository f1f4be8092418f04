/*
 * SocialV4 module contract whose one call shows a community for a provider and view type, with an
 * optional url.
 */
package com.galvivo.module.interfaces

import com.galvivo.SocialV4
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveSocialV4 : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.SocialV4
    fun showCommunity(providerType: SocialV4.ProviderType, viewType: SocialV4.ViewType, url: String?, listener: SocialV4.SocialV4ShowCommunityListener )
}
