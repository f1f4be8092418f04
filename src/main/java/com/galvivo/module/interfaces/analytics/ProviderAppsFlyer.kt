/*
 * Marker contract for the AppsFlyer analytics provider module; it supplies only its module name.
 */
package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ProviderAppsFlyer : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Analytics_Provider_AppsFlyer
}
