/*
 * Hands out one shared Property or CacheProperty per file name, creating it on the first request
 * and caching it for the life of the process. If the Configuration cloud flag is set when an
 * instance is created, the Property gets a fixed key instead of the device id. Later calls return
 * the cached instance, whatever the flag says by then.
 */
package com.galvivo.core

import android.content.Context

object PropertyManager {
    private val propertyMap = mutableMapOf<String, Property>()
    private val cachePropertyMap = mutableMapOf<String, CacheProperty>()

    @Synchronized
    fun getInstance(fileName: String): Property {
        var instance = propertyMap[fileName]
        if(instance == null) {
            if(Configuration.isRunningInFacebookCloud) {
                Logger.coreLog("PropertyManager.getInstance() isRunningInFacebookCloud true.", Logger.LogType.Debug)
                instance = Property(fileName, fixedKey = true)
            } else {
                instance = Property(fileName)
            }
            propertyMap[fileName] = instance
        }
        return instance
    }

    /**
     * Stores the application context before delegating. Property reads its default folder from
     * HiveCoreInitializer.initContext when an instance is first built.
     */
    fun getInstance(context: Context, fileName: String): Property {
        HiveCoreInitializer.initContext = context.applicationContext
        return getInstance(fileName)
    }

    @Synchronized
    fun getCacheInstance(fileName: String): CacheProperty {
        var instance = cachePropertyMap[fileName]
        if(instance == null) {
            if(Configuration.isRunningInFacebookCloud) {
                Logger.coreLog("PropertyManager.getInstance() isRunningInFacebookCloud true.", Logger.LogType.Debug)
                // Passes true as CacheProperty's second argument, in the same case where Property
                // gets fixedKey.
                instance = CacheProperty(fileName, true)
            } else {
                instance = CacheProperty(fileName)
            }
            cachePropertyMap[fileName] = instance
        }
        return instance
    }
}
