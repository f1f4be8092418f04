package com.galvivo.analytics

import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.analytics.provider.AnalyticsProviderAdapter.AnalyticsProviderType
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName

/** An analytics provider's module: registered under its provider interface's name, it hands out the provider. */
interface AnalyticsModule : HiveModule {
    fun getProviderModuleInstance(): AnalyticsProviderAdapter

    companion object {
        /** The registered module of that provider, or null when the game doesn't bundle it. */
        fun getProvider(providerType: AnalyticsProviderType): AnalyticsModule? {
            val name = when (providerType) {
                AnalyticsProviderType.ADJUST -> HiveModuleName.Analytics_Provider_Adjust
                AnalyticsProviderType.SINGULAR -> HiveModuleName.Analytics_Provider_Singular
                AnalyticsProviderType.APPSFLYER -> HiveModuleName.Analytics_Provider_AppsFlyer
                AnalyticsProviderType.FIREBASE -> HiveModuleName.Analytics_Provider_Firebase
                AnalyticsProviderType.AIRBRIDGE -> HiveModuleName.Analytics_Provider_Airbridge
            }
            return HiveModuleManager.getHiveModule(name) as? AnalyticsModule
        }
    }
}
