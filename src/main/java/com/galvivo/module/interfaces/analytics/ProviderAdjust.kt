/*
 * Contract for the Adjust analytics provider module, which hands out its AnalyticsProviderAdapter
 * and is named HiveModuleName.Analytics_Provider_Adjust by default.
 */
package com.galvivo.module.interfaces.analytics

import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderAdjust : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Analytics_Provider_Adjust
    fun getProviderModuleInstance(): AnalyticsProviderAdapter
}
