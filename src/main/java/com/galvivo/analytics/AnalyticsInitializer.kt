/*
 * An androidx.startup Initializer that registers AnalyticsImpl with HiveModuleManager.discover
 * once the core and base initializers from dependencies have run, and returns itself.
 */
package com.galvivo.analytics

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class AnalyticsInitializer: Initializer<AnalyticsInitializer> {
    override fun create(context: Context): AnalyticsInitializer {
        HiveModuleManager.discover(AnalyticsImpl)

        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }
}
