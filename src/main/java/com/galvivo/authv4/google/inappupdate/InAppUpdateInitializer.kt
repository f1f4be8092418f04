/*
 * When androidx App Startup runs this initializer, it registers the in-app update module with
 * HiveModuleManager, after the core and base initializers it depends on.
 */
package com.galvivo.authv4.google.inappupdate

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class InAppUpdateInitializer : Initializer<InAppUpdateInitializer> {
    override fun create(context: Context): InAppUpdateInitializer {
        HiveModuleManager.discover(HiveModuleInAppUpdate())
        return this
    }

    /**
     * App Startup creates these initializers before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }
}
