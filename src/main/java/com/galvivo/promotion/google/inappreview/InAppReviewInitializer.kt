/*
 * Registers an InAppReview instance with the module manager during AndroidX App Startup; the
 * listed dependencies make the core and base initializers run before it.
 */
package com.galvivo.promotion.google.inappreview

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

internal class InAppReviewInitializer : Initializer<InAppReviewInitializer> {

    override fun create(context: Context): InAppReviewInitializer {
        HiveModuleManager.discover(InAppReview())
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }
}
