/*
 * Registers the Adjust analytics provider as an androidx.startup initializer that runs after the
 * core and base initializers. create hands itself to HiveModuleManager, and
 * getProviderModuleInstance returns the AnalyticsProviderAdjust singleton.
 */
package com.galvivo.analytics.provider.adjust

import android.content.Context
import androidx.startup.Initializer
import com.adjust.sdk.Util
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.analytics.ProviderAdjust

class AdjustInitializer : Initializer<AdjustInitializer>, ProviderAdjust, AnalyticsModule {
    override fun create(context: Context): AdjustInitializer {
        HiveModuleManager.discover(this)
        // This bare reference forces the AnalyticsProviderAdjust object to initialize at startup.
        AnalyticsProviderAdjust
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java,
        )
    }

    override fun getProviderModuleInstance(): AnalyticsProviderAdapter {
        return AnalyticsProviderAdjust
    }

    override fun getVersionInfo(): Map<String, String> = hashMapOf<String, String>()
        .apply {
            put(ModuleCheckName.hive_Analytics_Adjust, "26.6.0")
            // If the SDK version lookup throws, only that entry is skipped, so the map still holds
            // the module version.
            runCatching {
                put(ModuleCheckName.adjust_Sdk, Util.getSdkVersion())
            }
        }
}
