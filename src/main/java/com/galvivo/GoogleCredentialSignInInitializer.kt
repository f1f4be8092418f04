/*
 * Registers the Google credential sign-in module with the module manager when androidx.startup
 * runs this initializer.
 */
package com.galvivo

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googlecredentialsignin.HiveModuleGoogleCredentialSignIn

/**
 * Google Credential SignIn 초기화 클래스
 */
class GoogleCredentialSignInInitializer : Initializer<GoogleCredentialSignInInitializer> {

    override fun create(context: Context): GoogleCredentialSignInInitializer {

        // The module receives the context that androidx.startup passes to create.
        HiveModuleManager.discover(HiveModuleGoogleCredentialSignIn(context))
        return this@GoogleCredentialSignInInitializer
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {

        // Startup runs these three initializers first, including the Google base one, so their
        // setup comes before this discovery.
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java,
            GoogleBaseInitializer::class.java
        )
    }
}
