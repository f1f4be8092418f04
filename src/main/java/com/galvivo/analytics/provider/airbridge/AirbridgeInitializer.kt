/*
 * Registers the Airbridge analytics provider at app startup through AndroidX App Startup, which
 * runs it after the core and base initializers listed in dependencies. create hands this instance
 * to the module manager and references AnalyticsProviderAirbridge, which is the object
 * getProviderModuleInstance returns as the adapter. getVersionInfo reports fixed version strings
 * under ModuleCheckName keys.
 */
package com.galvivo.analytics.provider.airbridge

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.analytics.ProviderAirbridge

class AirbridgeInitializer : Initializer<AirbridgeInitializer>,ProviderAirbridge,AnalyticsModule {
    override fun create(context: Context): AirbridgeInitializer = this.apply {
        HiveModuleManager.discover(this)
        // Referencing the object forces its initialization; the expression's value is discarded
        // because apply returns this.
        AnalyticsProviderAirbridge
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }

    override fun getProviderModuleInstance(): AnalyticsProviderAdapter {
        return AnalyticsProviderAirbridge
    }

    override fun getVersionInfo(): Map<String, String> {
        val map = hashMapOf<String, String>()
        //hive sdk version
        map[ModuleCheckName.hive_Analytics_Airbridge] = "26.6.0"
        try {
            //sdk version
            map[ModuleCheckName.airbridge_Sdk] = "4.9.4"
        }catch (e:Throwable){

        }
        return map
    }
}
