/*
 * Keeps a name-keyed module registry: discover fills it and the lookups read it. The first module
 * registered under a name wins. The reified lookups use the class's qualified name as key, and
 * they return null if no module is registered under that name or the cast fails.
 */
package com.galvivo.module

import com.galvivo.logger.LoggerImpl

@PublishedApi
internal object HiveModuleManager {
    private val initialized = mutableMapOf<String, HiveModule>()

    inline fun <reified T : HiveModule> getHiveModule() =
        getHiveModule(T::class.java.name) as? T

    inline fun <reified T : GoogleSignInModule> getGoogleSignInModule() =
        getHiveModule(T::class.java.name) as? T

    fun discover(hiveModule: HiveModule): String {
        val hiveModuleName = hiveModule.getHiveModuleName()
        if (!initialized.containsKey(hiveModuleName)) {
            initialized[hiveModuleName] = hiveModule
        }
        return hiveModuleName
    }

    fun getHiveModule(hiveModuleName: String): HiveModule? {
        val hiveModule = initialized[hiveModuleName]
        if (hiveModule == null) {
            // A missing module is only logged at debug level; callers get null.
            LoggerImpl.d("$hiveModuleName Library not set.")
        }

        return hiveModule
    }
}
