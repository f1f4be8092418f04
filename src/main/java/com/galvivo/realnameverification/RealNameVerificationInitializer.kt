/*
 * Registers the RealNameVerification object with HiveModuleManager during androidx.startup, once
 * the core initializer has run.
 */
package com.galvivo.realnameverification

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

@Suppress("UNUSED")
class RealNameVerificationInitializer : Initializer<RealNameVerificationInitializer> {

    /**
     * Listing HiveCoreInitializer makes startup run it before create here.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java)

    override fun create(context: Context): RealNameVerificationInitializer {
        HiveModuleManager.discover(RealNameVerification)
        return this
    }
}
