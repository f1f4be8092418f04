/*
 * Hooks the promotion module into AndroidX App Startup: after the core initializer runs,
 * PromotionImpl is handed to HiveModuleManager.discover.
 */
package com.galvivo.promotion

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

internal class PromotionInitializer : Initializer<PromotionInitializer> {

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(
        HiveCoreInitializer::class.java,
    )

    /**
     * Returns itself, since the initializer holds no state of its own.
     */
    override fun create(context: Context): PromotionInitializer = this.also {
        HiveModuleManager.discover(PromotionImpl)
    }
}
