/*
 * Registers the Google Sign-In module with HiveModuleManager during androidx.startup, building it
 * with the startup context.
 */
package com.galvivo

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googlesignin.HiveModuleGoogleSignIn

class GoogleSignInInitializer : Initializer<GoogleSignInInitializer> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        // Depends on GoogleBaseInitializer, whose setup, including the Google base module
        // registration, completes before this module is discovered.
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java, GoogleBaseInitializer::class.java)
    }

    override fun create(context: Context): GoogleSignInInitializer {
        HiveModuleManager.discover(HiveModuleGoogleSignIn(context))
        return this
    }
}
