/*
 * Registers IAPV2ModuleAdapter as the module adapter during AndroidX App Startup, after its
 * declared dependency HiveCoreInitializer has run.
 */
package com.galvivo.iapv2

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer

internal class IAPV2Initializer : Initializer<IAPV2Initializer> {
    override fun create(context: Context): IAPV2Initializer {
        IAPV2Adapter.setModuleAdapter(IAPV2ModuleAdapter)

        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java)
}
