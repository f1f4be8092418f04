/*
 * Registers the Facebook module with HiveModuleManager when androidx.startup runs, after first
 * forcing the Facebook auth and social provider objects to load.
 */
package com.galvivo

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.authv4.provider.AuthV4ProviderFacebook
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.facebook.HiveModuleFacebook
import com.galvivo.social.provider.SocialV4ProviderFacebook

class FacebookInitializer : Initializer<FacebookInitializer> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        // androidx.startup creates both listed initializers before calling create, so core and
        // base setup exist before anything here runs.
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
    }

    override fun create(context: Context): FacebookInitializer {
        // Called before discover, so both provider objects are already initialized when the module
        // is registered.
        getProviderFacebook()
        HiveModuleManager.discover(HiveModuleFacebook())
        return this
    }

    private fun getProviderFacebook() {
        // Touch the provider objects so they get initialized.
        AuthV4ProviderFacebook
        SocialV4ProviderFacebook
    }
}
