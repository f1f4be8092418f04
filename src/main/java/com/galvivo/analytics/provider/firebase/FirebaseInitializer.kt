/*
 * Registers the Firebase analytics provider at app startup through androidx.startup and reports
 * its module versions. The startup framework runs create after the core and base initializers
 * listed in dependencies; create registers this instance with the module manager and then loads
 * the provider singleton, which is also returned as the provider adapter. Version info combines a
 * fixed module entry with one read from a classpath properties file.
 */
package com.galvivo.analytics.provider.firebase

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.Configuration
import com.galvivo.analytics.AnalyticsModule
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.analytics.provider.AnalyticsProviderFirebase
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import java.util.HashMap
import java.util.Properties

class FirebaseInitializer : Initializer<FirebaseInitializer>, ProviderFirebase, AnalyticsModule {
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)

    override fun create(context: Context): FirebaseInitializer {
        HiveModuleManager.discover(this)
        // Touching the object forces the provider singleton to initialize
        AnalyticsProviderFirebase
        return this
    }

    /**
     * Naming ProviderFirebase selects that interface's default implementation of the module name.
     */
    override fun getHiveModuleName(): String {
        return super<ProviderFirebase>.getHiveModuleName()
    }

    override fun getProviderModuleInstance(): AnalyticsProviderAdapter =
        AnalyticsProviderFirebase

    override fun getVersionInfo(): Map<String, String> {
        val info = HashMap<String, String>()
        info[ModuleCheckName.hive_Analytics_Firebase] = "26.6.0"
        try {
            val versionProperties = Properties()
            // A missing resource gives a null stream, so load throws and only the fixed entry is
            // returned.
            Configuration.getContext().classLoader.getResourceAsStream("firebase-analytics.properties").use {
                versionProperties.load(it)
            }
            info[ModuleCheckName.firebase_Analytics] = versionProperties.getProperty("version")
        } catch (e: Throwable) {
            // Firebase version is left out when the properties file cannot be read
        }
        return info;
    }
}
