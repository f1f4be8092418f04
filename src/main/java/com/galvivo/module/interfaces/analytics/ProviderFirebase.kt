/*
 * Contract for the Firebase analytics provider module, which hands out its
 * AnalyticsProviderAdapter and is named HiveModuleName.Analytics_Provider_Firebase by default.
 */
package com.galvivo.module.interfaces.analytics

import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderFirebase : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Analytics_Provider_Firebase
    fun getProviderModuleInstance(): AnalyticsProviderAdapter
}
