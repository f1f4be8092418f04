/*
 * Registers the Apple sign-in module with HiveModuleManager during androidx App Startup.
 */
package com.galvivo.authv4.provider.applesignin

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

internal class AppleSignInInitializer : Initializer<AppleSignInInitializer> {
    override fun create(context: Context): AppleSignInInitializer {
        HiveModuleManager.discover(HiveModuleAppleSignIn())
        return this
    }

    /**
     * App Startup runs these two initializers before create, so the core and base layers are ready
     * when the module is discovered.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
}
